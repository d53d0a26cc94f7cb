package com.yf.qinkeshi.domain;

/**
 * The phone numbers an alarm gateway calls (up to five) and its call volume, as addPhoneNumber
 * stores them and getDevSetting returns them (JSON text parsed with Jackson). All values are
 * text, the way the screen sends and shows them.
 */
public class DevSettingPhone {
    private String number1;
    private String number2;
    private String number3;
    private String number4;
    private String number5;
    private String volume;

    public DevSettingPhone() {
    }

    public String getNumber1() {
        return number1;
    }

    public void setNumber1(String number1) {
        this.number1 = number1;
    }

    public String getNumber2() {
        return number2;
    }

    public void setNumber2(String number2) {
        this.number2 = number2;
    }

    public String getNumber3() {
        return number3;
    }

    public void setNumber3(String number3) {
        this.number3 = number3;
    }

    public String getNumber4() {
        return number4;
    }

    public void setNumber4(String number4) {
        this.number4 = number4;
    }

    public String getNumber5() {
        return number5;
    }

    public void setNumber5(String number5) {
        this.number5 = number5;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }
}
