#!/usr/bin/env bash
# Resource step of the Maven build (pom.xml runs it in generate-sources): unpacks the AARs' classes for javac and
# Robolectric, compiles src/main/res and the AARs' resources with Debian's aapt (v1) into target/resources.ap_, and
# writes the R classes of the libraries to target/generated-sources/r. The checked-in R classes keep their values:
# values/public.xml, made here from them, pins every name they hold.
set -euo pipefail
shopt -s nullglob
fw=$1
t=target
rm -rf $t/aar/x $t/res $t/generated-sources/r
mkdir -p $t/aar/x $t/res/pin/values $t/generated-sources/r $t/classes $t/test-classes
res=() pkgs=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  n=$(basename "$aar" .aar); x=$t/aar/x/$n
  [ -d "$x" ] && continue
  unzip -qo "$aar" -d "$x"
  out=$t/classes; [[ $aar == */test/* ]] && out=$t/test-classes
  for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  [[ $aar == */test/* ]] && continue
  if [ -d "$x/res" ]; then
    mkdir -p $t/res/$n
    for d in "$x"/res/*; do
      # aapt v1 knows API 29 at most: leave out folders for newer APIs
      [[ $(basename "$d") =~ -v([0-9]+) ]] && [ "${BASH_REMATCH[1]}" -ge 30 ] && continue
      cp -r "$d" $t/res/$n/
    done
    res+=(-S $t/res/$n)
    [ -s "$x/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done
# what aapt v1 rejects in the AARs' values: <id name=>, format on android: attrs, percent dimens
find $t/res -path '*/values*' -name '*.xml' -exec perl -0pi -e '
  s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
  s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g;
  s/<dimen name="([^"]+)">(-?[\d.]+%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g' {} +
# nor <macro> (aapt2's): each @macro/x becomes x's value, in values and in the other XML files alike
find $t/res -name '*.xml' -exec perl -0pi -e 'BEGIN { local $/; for (glob "'$t'/res/*/values*/*.xml") {
    open my $f, "<", $_; my $s = <$f>; $m{$1} = $2 while $s =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g } }
  s/\s*<macro name="[^"]+">[^<]*<\/macro>//g; s/\@macro\/(\w+)/$m{$1}/g' {} +
# every id used anywhere is declared up front (aapt v1 rejects forward @id references), and every pinned name exists
ids=$( (grep -rhoE '@\+?id/[A-Za-z0-9_]+' $t/res src/main/res 2>/dev/null | sed 's/.*\///'; \
        sed -n '/class id {/,/}/s/.*public static int \([A-Za-z0-9_]*\) = .*/\1/p' src/main/java/com/obridor/pro/R.java \
          src/main/java/androidx/recyclerview/R.java) | sort -u)
{ echo '<resources>'; for i in $ids; do echo "<item type=\"id\" name=\"$i\"/>"; done; echo '</resources>'; } > $t/res/pin/values/ids.xml
# public.xml from the checked-in R classes
{ echo '<resources>'
  for r in src/main/java/com/obridor/pro/R.java src/main/java/androidx/recyclerview/R.java; do
    awk '/public static final class/ {type=$5} /public static int [A-Za-z0-9_]+ = [0-9]+;/ && type != "styleable" {
           name=$4; if (type == "style") gsub("_", ".", name)
           printf "<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, $6 }' "$r"
  done
  # aapt v1 wants attr as the first type: the types the app does not pin come after its own
  n=22; for p in anim:abc_fade_in animator:fragment_close_enter array:exo_controls_playback_speeds \
      bool:abc_action_bar_embed_tabs font:roboto_medium_numbers integer:abc_config_activityDefaultDur \
      interpolator:btn_checkbox_checked_mtrl_animation_interpolator_0 \
      plurals:exo_controls_fastforward_by_amount_description; do
    printf '<public type="%s" name="%s" id="0x7f%02x0000"/>\n' ${p%%:*} ${p#*:} $((n++))
  done
  echo '</resources>'; } > $t/res/pin/values/public.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" -A src/main/assets \
  -S $t/res/pin -S src/main/res "${res[@]}" -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
# the checked-in copies stand for these two
rm -f $t/generated-sources/r/com/obridor/pro/R.java $t/generated-sources/r/androidx/recyclerview/R.java
