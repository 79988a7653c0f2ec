package com.obridor.pro;

public final class R {
  private R() {}

  public static final class attr {
    public static int cursorColor = 2130968932;

    public static int cursorHeight = 2130968934;

    public static int cursorWidth = 2130968935;

    private attr() {}
  }

  public static final class color {
    public static int black = 2131099681;

    public static int purple_200 = 2131100406;

    public static int purple_500 = 2131100407;

    public static int purple_700 = 2131100408;

    public static int teal_200 = 2131100427;

    public static int teal_700 = 2131100428;

    public static int white = 2131100432;

    private color() {}
  }

  public static final class drawable {
    public static int bottom_shadow = 2131230842;

    public static int bottom_shadown = 2131230843;

    public static int custom_cursor = 2131230852;

    public static int ic_custom_media_route = 2131230945;

    public static int ic_device = 2131230946;

    public static int ic_launcher_background = 2131230984;

    public static int ic_launcher_foreground = 2131230985;

    public static int ic_tv = 2131231129;

    public static int status_background = 2131231245;

    public static int status_connected = 2131231246;

    private drawable() {}
  }

  public static final class id {
    public static int addtime = 2131361866;

    public static int antlayout = 2131361873;

    public static int anttext = 2131361874;

    public static int appnameview = 2131361875;

    public static int appverview = 2131361876;

    public static int backtitle = 2131361884;

    public static int bannerImg = 2131361885;

    public static int bannerTitle = 2131361886;

    public static int beisulayout = 2131361893;

    public static int bflsimg = 2131361894;

    public static int bflssj = 2131361895;

    public static int bflswb = 2131361896;

    public static int bfyTitle = 2131361897;

    public static int bfyclick = 2131361898;

    public static int bfylayout = 2131361899;

    public static int bfylist = 2131361900;

    public static int biaoti = 2131361901;

    public static int buffertext = 2131361905;

    public static int clear = 2131361921;

    public static int click = 2131361923;

    public static int clickbeisua = 2131361924;

    public static int clickbeisub = 2131361925;

    public static int clickbeisuc = 2131361926;

    public static int clickbeisud = 2131361927;

    public static int clickbeisue = 2131361928;

    public static int closebfy = 2131361932;

    public static int closecommentlayout = 2131361933;

    public static int closehclayout = 2131361934;

    public static int closeiconlayout = 2131361935;

    public static int closesendimg = 2131361936;

    public static int closesendimgsub = 2131361937;

    public static int closexjlayout = 2131361938;

    public static int colorcard = 2131361940;

    public static int colorcheck = 2131361941;

    public static int colorlist = 2131361942;

    public static int commentText = 2131361943;

    public static int commentcountView = 2131361944;

    public static int commentlayoutt = 2131361945;

    public static int commentlist = 2131361946;

    public static int connection_status = 2131361950;

    public static int controla = 2131361956;

    public static int controla_header = 2131361957;

    public static int controlb = 2131361958;

    public static int controlbottomlayout = 2131361959;

    public static int cuigeng = 2131361964;

    public static int danmview = 2131361968;

    public static int desc = 2131361975;

    public static int descImg = 2131361976;

    public static int device_description = 2131361982;

    public static int device_icon = 2131361983;

    public static int device_name = 2131361984;

    public static int device_provider = 2131361985;

    public static int dmbcard = 2131361994;

    public static int dmkg = 2131361995;

    public static int dmkgb = 2131361996;

    public static int dmkgtext = 2131361997;

    public static int dmkgtextb = 2131361998;

    public static int dmlayouta = 2131361999;

    public static int dmlayoutb = 2131362000;

    public static int dmlinear = 2131362001;

    public static int dmpositiona = 2131362002;

    public static int dmpositionb = 2131362003;

    public static int dmpositionc = 2131362004;

    public static int dmpositiond = 2131362005;

    public static int dmpositiontexta = 2131362006;

    public static int dmpositiontextb = 2131362007;

    public static int dmpositiontextc = 2131362008;

    public static int dmpositiontextd = 2131362009;

    public static int dmtextedit = 2131362010;

    public static int dmzta = 2131362011;

    public static int dmztb = 2131362012;

    public static int dmztc = 2131362013;

    public static int down_del = 2131362014;

    public static int down_progress = 2131362015;

    public static int down_start = 2131362016;

    public static int down_stop = 2131362017;

    public static int down_title = 2131362018;

    public static int downimg = 2131362019;

    public static int downwb = 2131362020;

    public static int editcard = 2131362033;

    public static int editsearch = 2131362034;

    public static int end = 2131362037;

    public static int fenlei = 2131362095;

    public static int fx_layout = 2131362114;

    public static int fximg = 2131362115;

    public static int fxlayout = 2131362116;

    public static int fxtext = 2131362117;

    public static int fxwb = 2131362118;

    public static int fxwebview = 2131362119;

    public static int hclayout = 2131362128;

    public static int hcvodlist = 2131362129;

    public static int hftatextview = 2131362131;

    public static int histroyList = 2131362133;

    public static int home_banner_image = 2131362136;

    public static int home_layout = 2131362137;

    public static int hotbg = 2131362140;

    public static int hoticon = 2131362141;

    public static int hotlist = 2131362142;

    public static int hottext = 2131362143;

    public static int huanchonglayout = 2131362144;

    public static int huancunvod = 2131362145;

    public static int huanyuanclick = 2131362146;

    public static int icon = 2131362147;

    public static int iconview = 2131362149;

    public static int image = 2131362153;

    public static int index_bnav = 2131362155;

    public static int index_downlog = 2131362156;

    public static int index_fx = 2131362157;

    public static int index_home = 2131362158;

    public static int index_my = 2131362159;

    public static int index_phb = 2131362160;

    public static int index_playerlog = 2131362161;

    public static int index_search = 2131362162;

    public static int index_zqb = 2131362163;

    public static int inputlayout = 2131362165;

    public static int intentsearch = 2131362166;

    public static int jianbianlayout = 2131362172;

    public static int jianjie = 2131362173;

    public static int jianjiel = 2131362174;

    public static int jianjielayout = 2131362175;

    public static int js = 2131362176;

    public static int jxlayout = 2131362179;

    public static int jxloading = 2131362180;

    public static int jxtext = 2131362181;

    public static int kjcard = 2131362182;

    public static int kjimg = 2131362183;

    public static int kjtext = 2131362184;

    public static int kpview = 2131362185;

    public static int likeimg = 2131362191;

    public static int liketext = 2131362192;

    public static int likewb = 2131362193;

    public static int list_tag_click = 2131362199;

    public static int list_tag_title = 2131362200;

    public static int list_tag_yd = 2131362201;

    public static int list_vod_blurb = 2131362202;

    public static int list_vod_cardvoiew = 2131362203;

    public static int list_vod_pic = 2131362204;

    public static int list_vod_rootlayout = 2131362205;

    public static int list_vod_vodtitle = 2131362206;

    public static int loadimg = 2131362207;

    public static int lslist = 2131362208;

    public static int lxxz = 2131362209;

    public static int myicon = 2131362324;

    public static int mylayout = 2131362325;

    public static int nametext = 2131362326;

    public static int phb_layout = 2131362371;

    public static int phbpager = 2131362372;

    public static int phbtab = 2131362373;

    public static int player = 2131362375;

    public static int player_cg_img = 2131362376;

    public static int player_cg_text = 2131362377;

    public static int player_end = 2131362378;

    public static int player_fx_img = 2131362379;

    public static int player_fx_text = 2131362380;

    public static int player_hc_img = 2131362381;

    public static int player_hc_text = 2131362382;

    public static int player_hy_img = 2131362383;

    public static int player_hy_text = 2131362384;

    public static int progressIndicator = 2131362389;

    public static int progresslist = 2131362392;

    public static int pxtext = 2131362393;

    public static int qhjj = 2131362394;

    public static int qplayout = 2131362395;

    public static int realtimeblurview = 2131362398;

    public static int recicons = 2131362399;

    public static int recxgtjlist = 2131362401;

    public static int refweekvod = 2131362402;

    public static int rootlayout = 2131362409;

    public static int searchinputcard = 2131362432;

    public static int seektext = 2131362433;

    public static int senDm = 2131362437;

    public static int sendcommentTextInputLayout = 2131362438;

    public static int sendcommentTextInputLayoutsub = 2131362439;

    public static int sendcommentbtn = 2131362440;

    public static int sendcommentbtnsub = 2131362441;

    public static int sendcommentedit = 2131362442;

    public static int sendcommenteditsub = 2131362443;

    public static int sendcommentlayout = 2131362444;

    public static int sendcommentlayoutsub = 2131362445;

    public static int sendcommentposilayout = 2131362446;

    public static int seticon = 2131362447;

    public static int setlike = 2131362448;

    public static int shadowa = 2131362449;

    public static int shadowb = 2131362450;

    public static int shouqibeisu = 2131362452;

    public static int shouqixuanji = 2131362453;

    public static int showcomment = 2131362457;

    public static int showcommentroot = 2131362458;

    public static int showxjlay = 2131362459;

    public static int smartcomment = 2131362463;

    public static int smartlayout = 2131362464;

    public static int sort_banner = 2131362469;

    public static int sort_home_banner = 2131362470;

    public static int sort_home_icontja = 2131362471;

    public static int sort_home_icontjb = 2131362472;

    public static int sort_home_icontjc = 2131362473;

    public static int sort_home_rectja = 2131362474;

    public static int sort_home_rectjb = 2131362475;

    public static int sort_home_rectjc = 2131362476;

    public static int sort_home_texttja = 2131362477;

    public static int sort_home_texttjb = 2131362478;

    public static int sort_home_texttjc = 2131362479;

    public static int sort_homelayout = 2131362480;

    public static int sort_list_tag = 2131362481;

    public static int sort_list_year = 2131362482;

    public static int sort_shaixuan_vodlist = 2131362483;

    public static int sort_tj_icon = 2131362484;

    public static int sort_tj_title = 2131362485;

    public static int sort_tja_layout = 2131362486;

    public static int sort_tjb_layout = 2131362487;

    public static int sort_tjc_layout = 2131362488;

    public static int sort_tjvod = 2131362489;

    public static int sortpager = 2131362490;

    public static int sorttab = 2131362491;

    public static int soulist = 2131362492;

    public static int soutext = 2131362493;

    public static int soutitle = 2131362494;

    public static int subedit = 2131362524;

    public static int subents = 2131362525;

    public static int sublayout = 2131362526;

    public static int title = 2131362562;

    public static int tjvodlayout = 2131362565;

    public static int touping = 2131362573;

    public static int tvMessage = 2131362582;

    public static int txlayout = 2131362583;

    public static int uigolike = 2131362584;

    public static int uigomycontent = 2131362585;

    public static int uptxlayuot = 2131362590;

    public static int usericon = 2131362592;

    public static int useridwb = 2131362593;

    public static int usernamewb = 2131362594;

    public static int vod_desc_title = 2131362604;

    public static int vod_title = 2131362605;

    public static int vod_xjlist = 2131362606;

    public static int vodbeisu = 2131362607;

    public static int voddesclayout = 2131362608;

    public static int voddesclt = 2131362609;

    public static int vodlist = 2131362610;

    public static int vodplayerlx = 2131362611;

    public static int vodprogress = 2131362612;

    public static int vodqp = 2131362613;

    public static int vodstopa = 2131362614;

    public static int vodstopb = 2131362615;

    public static int vodtime = 2131362616;

    public static int vodxuanji = 2131362617;

    public static int vodxyj = 2131362618;

    public static int wba = 2131362620;

    public static int wbb = 2131362621;

    public static int xjclick = 2131362628;

    public static int xjlayout = 2131362629;

    public static int xjsvodlist = 2131362630;

    public static int xjtitle = 2131362631;

    public static int xuanjilayout = 2131362632;

    public static int xuanjilist = 2131362633;

    public static int xxbjclick = 2131362634;

    public static int xxlLayout = 2131362635;

    public static int yanyuan = 2131362636;

    public static int yuyan = 2131362637;

    public static int zhuangtai = 2131362638;

    public static int zkimg = 2131362639;

    public static int zktext = 2131362640;

    public static int zpbg = 2131362642;

    public static int zptext = 2131362643;

    public static int zqb_layout = 2131362644;

    public static int zqbimg = 2131362645;

    public static int zqbpager = 2131362646;

    public static int zqbrec = 2131362647;

    public static int zqbsmart = 2131362648;

    public static int zqbtab = 2131362649;

    public static int zqbtext = 2131362650;

    private id() {}
  }

  public static final class layout {
    public static int banner = 2131558428;

    public static int dialog_progress = 2131558445;

    public static int down_player = 2131558446;

    public static int downs = 2131558447;

    public static int histroy = 2131558459;

    public static int home_banner = 2131558460;

    public static int index = 2131558461;

    public static int like = 2131558462;

    public static int list_bfy = 2131558463;

    public static int list_comment = 2131558464;

    public static int list_dmcolor = 2131558465;

    public static int list_downprogress = 2131558466;

    public static int list_downvod = 2131558467;

    public static int list_downxj = 2131558468;

    public static int list_icon = 2131558469;

    public static int list_item_device = 2131558470;

    public static int list_likevod = 2131558471;

    public static int list_lsvod = 2131558472;

    public static int list_phb = 2131558473;

    public static int list_searchtext = 2131558474;

    public static int list_subcomment = 2131558475;

    public static int list_tag = 2131558476;

    public static int list_vod = 2131558477;

    public static int list_vodxj = 2131558478;

    public static int list_xjdown = 2131558479;

    public static int list_year = 2131558480;

    public static int main = 2131558486;

    public static int mycontent = 2131558548;

    public static int phb = 2131558564;

    public static int player = 2131558565;

    public static int search = 2131558566;

    public static int sort = 2131558570;

    public static int zqb = 2131558578;

    private layout() {}
  }

  public static final class menu {
    public static int index = 2131689472;

    private menu() {}
  }

  public static final class mipmap {
    public static int back = 2131755008;

    public static int blbl = 2131755009;

    public static int cg = 2131755010;

    public static int clear = 2131755011;

    public static int cloase = 2131755012;

    public static int colorcheck = 2131755013;

    public static int dmg = 2131755014;

    public static int dmk = 2131755015;

    public static int dmziti = 2131755016;

    public static int downlog = 2131755017;

    public static int fenx = 2131755018;

    public static int fx = 2131755019;

    public static int go = 2131755020;

    public static int hc = 2131755021;

    public static int home = 2131755022;

    public static int hy = 2131755023;

    public static int ic_launcher = 2131755024;

    public static int ic_launcher_round = 2131755025;

    public static int icon = 2131755026;

    public static int imgzw = 2131755027;

    public static int jxloading = 2131755028;

    public static int kauijin = 2131755029;

    public static int kong = 2131755030;

    public static int like = 2131755031;

    public static int loading = 2131755032;

    public static int loadplayer = 2131755033;

    public static int my = 2131755034;

    public static int my_bfls = 2131755035;

    public static int my_down = 2131755036;

    public static int my_fx = 2131755037;

    public static int my_like = 2131755038;

    public static int phb = 2131755039;

    public static int pl_sq = 2131755040;

    public static int pl_zk = 2131755041;

    public static int playerlog = 2131755042;

    public static int qianjin = 2131755043;

    public static int qj = 2131755044;

    public static int qp = 2131755045;

    public static int search = 2131755046;

    public static int sendm = 2131755047;

    public static int shouqi = 2131755048;

    public static int toup = 2131755049;

    public static int vod_start = 2131755050;

    public static int vod_stop = 2131755051;

    public static int vodhost = 2131755052;

    public static int wd = 2131755053;

    public static int xp = 2131755054;

    public static int xyj = 2131755055;

    public static int zq = 2131755056;

    public static int zqts = 2131755057;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131886108;

    public static int hello_blank_fragment = 2131886179;

    private string() {}
  }

  public static final class style {
    public static int CustomMediaRouteButton = 2131951906;

    public static int Theme_ObriDor = 2131952217;

    private style() {}
  }

  public static final class styleable {
    public static int[] EditTextView = {2130968932, 2130968934, 2130968935};

    public static int EditTextView_cursorColor;

    public static int EditTextView_cursorHeight = 1;

    public static int EditTextView_cursorWidth = 2;

    private styleable() {}
  }

  public static final class xml {
    public static int backup_rules = 2132082688;

    public static int data_extraction_rules = 2132082690;

    public static int network_security_config = 2132082694;

    private xml() {}
  }
}
