/*
 * Holds the values shown on a route task edit form: the date, trade point and task names as text
 * views, a completion check box and a multiline note, each described by a UIHint; routeTPTaskId
 * carries no UIHint.
 */
package com.quavera.smartbusiness.data.documents;

import com.obnoria.erp.annotations.UIHint;

public class RouteTPEditTask {
    @UIHint(caption = "route_date_dot", hintId = 1, hintView = "com.quavera.smartbusiness.hints.SmartBisTextView")
    public String routeDate;
    @UIHint(caption = "route_route_tp_name_dot", hintId = 3, hintView = "com.quavera.smartbusiness.hints.SmartBisTextView")
    public String routeTpName;
    @UIHint(caption = "route_task_name_dot", hintId = 4, hintView = "com.quavera.smartbusiness.hints.SmartBisTextView")
    public String routeTaskName;
    @UIHint(canDisplayCaption = true, caption = "route_task_is_execute_dot", hintId = 5, hintView = "Check_Box")
    public Boolean routeTaskStatus;
    @UIHint(caption = "notes_dot", hintId = 6, hintView = "MultilineText_Edit")
    public String routeTPTaskNote;

    public long routeTPTaskId;

}
