/*
 * Helpers for concern persons and their groups, stored in the DBManagerUtil database. They provide
 * shared sort comparators, attach a device id to a stored person, total person counts over a group
 * tree and pick an avatar drawable from age and gender. Database errors are printed and turned
 * into null or partial results instead of being thrown.
 */
package com.yf.qinkeshi.common;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.CpGroup;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.SortUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关注对象管理器
 */
public class CpManager {
    /**
     * Each comparator is created once and handed out by the getters below, so all callers share
     * the same instance.
     */
    private static SortUtils.CpComparator _concernPersonComparable = new SortUtils.CpComparator();
    private static SortUtils.CpGroupItemComparator _cpGroupItemComparable = new SortUtils.CpGroupItemComparator();

    public static SortUtils.CpComparator getConcernPersonComparable() {
        return _concernPersonComparable;
    }

    public static SortUtils.CpGroupItemComparator getCpGroupItemComparable() {
        return _cpGroupItemComparable;
    }

    /**
     * Finds the first person matching both uid and cid, sets its device id and saves it. Returns
     * that person; returns null if none matches or if any database call throws.
     */
    public static ConcernPerson updateLocalCpAfterBindDev(String uId, String cId, String devId) {
        try {
            ConcernPerson cp = DBManagerUtil.getDBInstance().selector(ConcernPerson.class).where("uid", "=", uId).and("cid", "=", cId).findFirst();
            if (cp != null) {
                cp.setDevId(devId);
                DBManagerUtil.getDBInstance().saveOrUpdate(cp);
            }
            return cp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a map from gid and each descendant group id to the number of persons in that group's
     * whole subtree. It counts the persons filed directly under gid, then recurses into each
     * CpGroup whose pid is gid and adds that child's total. Example: A holds 2 persons, its child
     * B holds 3 and B's child C holds 1, giving C=1, B=4, A=6. If the child lookup throws, gid
     * keeps only its direct count.
     */
    public static Map<String, Long> getGidCountMap(String gid) {
        final Map<String, Long> gidCountMap = new HashMap<String, Long>();
        long cpItemsCount = 0;//gid组下的所有关注对象项数量
        try {
            cpItemsCount = DBManagerUtil.getDBInstance().selector(ConcernPerson.class).where("gid", "=", gid).count();
            gidCountMap.put(gid, cpItemsCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            List<CpGroup> childGroups = DBManagerUtil.getDBInstance().selector(CpGroup.class).where("pid", "=", gid).findAll();
            if(childGroups ==null || childGroups.size()==0){
                return gidCountMap;
            }
            for (CpGroup cg : childGroups) {
                Map<String, Long> childMap = getGidCountMap(cg.getGid());
                // A child's total already includes its own descendants, so adding it rolls counts
                // up the tree.
                cpItemsCount += childMap.get(cg.getGid());
                gidCountMap.putAll(childMap);
                childMap.clear();
            }
            childGroups.clear();
            gidCountMap.put(gid, cpItemsCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gidCountMap;
    }

    /**
     * Gender 0 uses boy, man and oldman; gender 1 uses girl, woman and oldlady. Ages 0 to 17 get
     * the young icon and 50 to 120 the old icon. Any other gender, and any age outside 0 to 120,
     * gives R.drawable.man.
     */
    public static int getCpAgeIcon(int age, int gender) {
        int ageIcon = R.drawable.man;
        if (gender == 0) {//男
            if (age >= 0 && age < 18) {
                ageIcon = R.drawable.boy;
            } else if (age < 18 || age < 50) {
                ageIcon = R.drawable.man;
            } else if (age >= 50 && age <= 120) {
                ageIcon = R.drawable.oldman;
            }
        } else if (gender == 1) {//女
            if (age >= 0 && age < 18) {
                ageIcon = R.drawable.girl;
            } else if (age >= 18 && age < 50) {
                ageIcon = R.drawable.woman;
            } else if (age >= 50 && age <= 120) {
                ageIcon = R.drawable.oldlady;
            }
        }
        return ageIcon;
    }
}
