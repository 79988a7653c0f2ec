/*
 * Wraps a single task ID string, set in the constructor and exposed read-only.
 */
package com.obridor.pro.list;

public class list_downprogress {
    private String taskid;
    public list_downprogress(String taskid){
        this.taskid = taskid;
    }
    public String getTaskid() {
        return taskid;
    }
}
