/*
 * Plain data holder describing one group action event, with no behaviour of its own: current and
 * preset admin and creator flags and rights values, the operator's admin or creator role, the
 * affected user names, and whether the user joined or was added.
 */
package org.telegram.ui.group;

public class GroupActionStateMessage {

    /**
     * 是否管理员
     */
    public boolean IsAdmin;

    /**
     * 是否创建者
     */
    public boolean IsCreator;

    /**
     * 预设值，是否管理员
     */
    public boolean PreIsAdmin;

    /**
     * 预设值，是否创建者
     */
    public boolean PreIsCreator;

    /**
     * 权限值
     */
    public int Rights;

    /**
     * 预设的权限值
     */
    public int PreRights;

    /**
     * 事件操作者是不是管理员
     */
    public boolean OperatorIsAdmin;

    /**
     * 事件操作者是不是创建者
     */
    public boolean OperatorIsCreator;

    /**
     * 事件操作的用户名
     */
    public String[] Names;

    /**
     * 标识：自己来加，别人拉取
     */
    public boolean IsAdd;

}
