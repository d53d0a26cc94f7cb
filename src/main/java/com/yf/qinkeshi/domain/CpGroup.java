package com.yf.qinkeshi.domain;

import com.yf.qinkeshi.view.fileflowlayout.view.FlowLayout;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A group of care persons, kept only in the local database (the server knows no groups).
 * Groups form a tree: pid is the parent group's gid, "root" for the top level, and care persons
 * name their group in ConcernPerson.gid. As a FlowLayout tab it shows its name and is known by
 * its gid.
 */
@Table(name = "CpGroup")
public class CpGroup extends FlowLayout.FileFlowLayoutModel {
    @Column(name = "gid", isId = true, autoGen = false)
    private String gid;// 分组Id
    @Column(name = "pid")
    private String pid;// 父分组Id
    @Column(name = "uid")
    private String uid;// 用户Id
    @Column(name = "name")
    private String name;// 分组名称

    public CpGroup() {
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getId() {
        return gid;
    }

    @Override
    public String getText() {
        return name;
    }
}
