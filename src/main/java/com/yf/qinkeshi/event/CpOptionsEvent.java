/*
 * Groups the payloads used around concern-person handling. The outer object carries a list of
 * ConcernPerson entries plus an int operation code. Nested classes each carry one piece of data: a
 * target with a flag, a name, a birth value, a height, a gender, a person list, one
 * DisplayHealthData reading for each of several device kinds, or a SetUserConcernPerson request
 * paired with a RetTemplate. None of them validate input or copy collections; each is filled by
 * constructor or setters and read back through getters.
 */
package com.yf.qinkeshi.event;

import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.HealthData;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.iaparam.RetTemplate;

import java.util.ArrayList;

/**
 * 关心的人有关事件
 */

public class CpOptionsEvent {
    /**
     * Stays null under the no-argument constructor, so getCpList can return null until a list is
     * supplied.
     */
    private ArrayList<ConcernPerson> cpList = null;

    /**
     * Can be built empty or with both values at once; when built empty, target is null and
     * isEnforce is false.
     */
    public static class CpHealthDataEvent{
        public CpHealthDataEvent(){}
        public CpHealthDataEvent(String target,boolean isEnforce){
            this.target = target;
            this.isEnforce = isEnforce;
        }

        /**
         * These two fields are public, unlike the private fields in the sibling classes, so code
         * can read and write them without the accessors.
         */
        public String target;
        public boolean isEnforce;

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public boolean getIsEnforce() {
            return isEnforce;
        }

        public void setIsEnforce(boolean enforce) {
            isEnforce = enforce;
        }
    }

    /**
     * Has no fields, so the type alone is the message.
     */
    public static class BindSuccessEvent{}

    /**
     * Holds one name string, which is null when built with the empty constructor.
     */
    public static class ReturnCpNameEvent{
        public ReturnCpNameEvent(){}
        public ReturnCpNameEvent(String cpName){
            this.cpName = cpName;
        }
        private String cpName = null;

        public String getCpName() {
            return cpName;
        }

        public void setCpName(String cpName) {
            this.cpName = cpName;
        }
    }

    public static class ReturnCpBirthEvent{
        public ReturnCpBirthEvent(){}
        /**
         * Stored as a long number rather than a string, so turning it into a readable date is left
         * to whoever reads it.
         */
        public ReturnCpBirthEvent(long birthDate){
            this.cpBirth = birthDate;
        }
        private long cpBirth;

        public long getCpBirth() {
            return cpBirth;
        }

        public void setCpBirth(long cpBirth) {
            this.cpBirth = cpBirth;
        }
    }

    /**
     * Holds a height as an int that is 0 when built empty; no unit or range is enforced here.
     */
    public static class ReturnCpHeightEvent{
        public ReturnCpHeightEvent(){}

        public ReturnCpHeightEvent(int height) {
            this.cpHeight = height;
        }

        private int cpHeight;

        public int getCpHeight() {
            return cpHeight;
        }

        public void setCpHeight(int cpHeight) {
            this.cpHeight = cpHeight;
        }
    }

    /**
     * Holds gender as an int that is 0 when built empty. This class does not define which values
     * mean what, so here 0 cannot be told apart from an unset value.
     */
    public static class ReturnCpGenderEvent{
        public ReturnCpGenderEvent(){}

        public ReturnCpGenderEvent(int gender) {
            this.cpGender = gender;
        }
        private int cpGender;

        public int getCpGender() {
            return cpGender;
        }

        public void setCpGender(int cpGender) {
            this.cpGender = cpGender;
        }
    }

    /**
     * Kept separate from the outer class's cpList even though it holds the same list type, so
     * setting one does not affect the other.
     */
    public static class MainActCpListEvent{
        private ArrayList<ConcernPerson> cpList = null;
        public MainActCpListEvent(){}
        public MainActCpListEvent(ArrayList<ConcernPerson> cpList) {
            this.cpList = cpList;
        }

        public ArrayList<ConcernPerson> getCpList() {
            return cpList;
        }

        public void setCpList(ArrayList<ConcernPerson> cpList) {
            this.cpList = cpList;
        }
    }

    /**
     * Carries the meter's latest reading (null when none has arrived), as the events below do.
     */
    public static class CpBloodGlucoseMeterDataEvent{
        private HealthData.DisplayHealthData displayHealthData;
        /**
         * Unlike the sibling classes below, this class has no empty constructor and no setter, so
         * the reading is fixed once the object is built.
         */
        public CpBloodGlucoseMeterDataEvent(HealthData.DisplayHealthData displayHealthData) {
            this.displayHealthData = displayHealthData;
        }

        public HealthData.DisplayHealthData getDisplayHealthData() {
            return displayHealthData;
        }
    }
    /**
     * Same shape as the blood glucose class, but with an empty constructor and a setter, so the
     * reading can be null and can be replaced after creation.
     */
    public static class CpHamnatodynamometerDataEvent{
        private HealthData.DisplayHealthData displayHealthData;
        public CpHamnatodynamometerDataEvent(){}
        public CpHamnatodynamometerDataEvent(HealthData.DisplayHealthData displayHealthData) {
            this.displayHealthData = displayHealthData;
        }

        public HealthData.DisplayHealthData getDisplayHealthData() {
            return displayHealthData;
        }

        public void setDisplayHealthData(HealthData.DisplayHealthData displayHealthData) {
            this.displayHealthData = displayHealthData;
        }
    }

    /**
     * Identical in shape to the class above. No field records the device kind, so a receiver tells
     * the kinds apart by class alone.
     */
    public static class CpBLEScaleDataEvent{
        private HealthData.DisplayHealthData displayHealthData;
        public CpBLEScaleDataEvent(){}
        public CpBLEScaleDataEvent(HealthData.DisplayHealthData displayHealthData) {
            this.displayHealthData = displayHealthData;
        }

        public HealthData.DisplayHealthData getDisplayHealthData() {
            return displayHealthData;
        }

        public void setDisplayHealthData(HealthData.DisplayHealthData displayHealthData) {
            this.displayHealthData = displayHealthData;
        }

    }

    /**
     * Same layout again, kept as its own type so that it stays distinct from the other readings.
     */
    public static class CpInfraThermoDataEvent{
        private HealthData.DisplayHealthData displayHealthData;
        public CpInfraThermoDataEvent(){}
        public CpInfraThermoDataEvent(HealthData.DisplayHealthData displayHealthData) {
            this.displayHealthData = displayHealthData;
        }

        public HealthData.DisplayHealthData getDisplayHealthData() {
            return displayHealthData;
        }

        public void setDisplayHealthData(HealthData.DisplayHealthData displayHealthData) {
            this.displayHealthData = displayHealthData;
        }
    }

    /**
     * Same layout again; built empty, its reading stays null until setDisplayHealthData is called.
     */
    public static class CpMattressDataEvent{
        private HealthData.DisplayHealthData displayHealthData;

        public CpMattressDataEvent(){}
        public CpMattressDataEvent(HealthData.DisplayHealthData displayHealthData) {
            this.displayHealthData = displayHealthData;
        }

        public HealthData.DisplayHealthData getDisplayHealthData() {
            return displayHealthData;
        }

        public void setDisplayHealthData(HealthData.DisplayHealthData displayHealthData) {
            this.displayHealthData = displayHealthData;
        }
    }

    /**
     * These codes come in pairs: the tens digit groups them by name (1 for ADD, 2 for DEL, 3 for
     * MODIFY), and the ones digit is 1 for SUCCESS and 0 for ERROR. For example, DEL_SUCCESS is 21
     * and DEL_ERROR is 20, so code % 10 == 1 picks out the success codes.
     */
    public static final int ADD_SUCCESS = 11;
    public static final int ADD_ERROR = 10;
    public static final int DEL_SUCCESS = 21;
    public static final int DEL_ERROR = 20;
    public static final int MODIFY_SUCCESS = 31;
    public static final int MODIFY_ERROR = 30;

    /**
     * A plain int that defaults to 0, which matches none of the constants above.
     */
    private int opt;

    /**
     * Holds the SetUserConcernPerson request and the RetTemplate reply. retTemplate stays null
     * unless the two-argument constructor or its setter is used.
     */
    public static class CpOptResultEvent{
        public CpOptResultEvent(){}
        public CpOptResultEvent(ECSParam.SetUserConcernPerson cpOptInfo){
            this.cpOptInfo = cpOptInfo;
        }

        public CpOptResultEvent(ECSParam.SetUserConcernPerson cpOptInfo, RetTemplate retTemplate){
            this.cpOptInfo = cpOptInfo;
            this.retTemplate = retTemplate;
        }
        private ECSParam.SetUserConcernPerson cpOptInfo;
        private RetTemplate retTemplate;

        public ECSParam.SetUserConcernPerson getCpOptInfo() {
            return cpOptInfo;
        }

        public void setCpOptInfo(ECSParam.SetUserConcernPerson cpOptInfo) {
            this.cpOptInfo = cpOptInfo;
        }

        public RetTemplate getRetTemplate() {
            return retTemplate;
        }

        public void setRetTemplate(RetTemplate retTemplate) {
            this.retTemplate = retTemplate;
        }
    }


    public CpOptionsEvent(){}

    /**
     * Leaves opt at 0 and stores the given list reference unchanged.
     */
    public CpOptionsEvent(ArrayList<ConcernPerson> cpList) {
        this.cpList = cpList;
    }

    /**
     * Sets both fields; opt is stored as given, with no check against the constants above.
     */
    public CpOptionsEvent(int opt, ArrayList<ConcernPerson> cpList) {
        this.opt = opt;
        this.cpList = cpList;
    }

    public int getOpt() {
        return opt;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    public ArrayList<ConcernPerson> getCpList() {
        return cpList;
    }

    public void setCpList(ArrayList<ConcernPerson> cpList) {
        this.cpList = cpList;
    }

}
