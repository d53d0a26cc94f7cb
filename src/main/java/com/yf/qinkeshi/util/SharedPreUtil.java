/*
 * Wraps one SharedPreferences file named "SharedPreUtil" and stores login, device, session and
 * per-user profile values in it. Callers normally go through getInstance, which builds one
 * instance from the first Context given and returns it afterwards. User and
 * RemoteMediaPlayerDevice objects are stored as Base64 serialized text via SerializableUtil and
 * cached in static fields: the first get reads storage, and later gets return the cache. Several
 * keys are made per user by appending either the cached User's name or the static name set through
 * setUserName, and these two names are held separately.
 */
package com.yf.qinkeshi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.domain.RemoteMediaPlayerDevice;
import com.yf.qinkeshi.domain.User;

import java.io.IOException;
import java.io.StreamCorruptedException;

public class SharedPreUtil {
    /**
     * 用户名
     */
    public static final String KEY_USER_NAME = "KEY_NAME";
    /**
     * Kept only in memory and never written to preferences, yet it is the suffix of the session,
     * icon and nickname keys, so setUserName must run before those methods. While it is null,
     * concatenation appends the text "null", e.g. "sessionIdnull".
     */
    private static String _userName;
    public static void setUserName(String name){
        _userName = name;
    }
    public static String getUserName(){
        return _userName;
    }

    /**
     * rememberPhoneNumber key
     * */
    public static final String REMEMBER_PHONE_NUMBER = "rememberPhoneNumber";

    /**
     * clear userName key
     * */
    public static final String CLEAR_USER_NAME = "clearUserName";

    /**
     * login state key
     * */
    public static final String KEY_IS_LOGIN_SUCCEED = "is_login_succeed";

    /**
     * jpush register id
     */
    public static final String KEY_JPUSH_REGID = "regId";

    /**
     * get all device info list  key
     * */
    public static final String KEY_ALL_DEV_INFO = "all_dev_info";

    /**
     * get all cp device info list  key
     * */
    public static final String KEY_ALL_CP_DEV_INFO = "all_cp_dev_info";


    /**
     * read MainActivity flag key
     * */
    public static final String KEY_READ_MAIN_ACTIVITY_FLAG = "mainActivity";

    /**
     * get all attached cp device info list  key
     * */
    public static final String KEY_ALL_ATTACHED_CP_DEV_INFO = "all_attached_cp_dev_info";

    /**
     * get cs ip  key
     * */
    public static final String KEY_CS_IP = "cs_ip";

    /**
     * get cs port  key
     * */
    public static final String KEY_CS_PORT = "cs_port";

    /**
     * get cs switch state  key
     * */
    public static final String KEY_CS_SWITCH_STATE = "call_system_state";

    /**
     * get intranet cs switch state  key
     */
    public static final String KEY_INTRANET_CS_SWITCH_STATE = "intranet_call_system_state";

    /**
     * SMS remember time key
     * */
    public static final String SMS_REMEMBER_TIME = "smsRememberTime";

    /**
     * SMS countdown time key
     * */
    public static final String SMS_COUNT_DOWN = "smsCountDown";

    /**
     * PhoneNumber key
     * */
    public static final String KEY_PHONE_NUMBER = "phone_number";

    /**
     * read smb server history data chart state flag key
     */
    public static final String KEY_READ_SMB_HISTORY_DATA_CHART_FLAG = "smbHistoryDataChart";

    // 用户图标
    public static final String USER_ICON = "UserIcon";

    //用户昵称
    public static final String NICK_NAME = "NickName";

    //本地用户登录的名字
    public static final String KEY_LOCAL_USERNAME = "username";

    //本次的session
    public static final String KEY_SESSION_ID = "sessionId";

    /**
     * Created by the first getInstance call; later calls ignore their Context argument.
     */
    private static SharedPreUtil _instSelf = null;

    /**
     * Set in the constructor; most methods use it directly, while getSharedPref reopens the file
     * through MyApp.app when it is null.
     */
    private SharedPreferences _sp;

    /**
     * 获取SharedPreUtil实例，单例方式
     *
     * @param context 应用程序上下文对象
     * @return SharedPreUtil对象
     */
    public synchronized static SharedPreUtil getInstance(final Context context){
        if(_instSelf == null){
            _instSelf = new SharedPreUtil(context);
        }

        return _instSelf;
    }

    /**
     * 构造函数
     * @param context 应用程序上下文对象
     */
    public SharedPreUtil(final Context context){
        // Every instance opens the same named file, so instances built with the public constructor
        // see the same stored values as the singleton.
        _sp = context.getSharedPreferences("SharedPreUtil", Context.MODE_APPEND);
    }

    public SharedPreferences getSharedPref(){
        if(_sp == null){
            _sp = MyApp.app.getSharedPreferences("SharedPreUtil", Context.MODE_APPEND);
        }

        return _sp;
    }
    /**
     * 键
     */
    public static final String KEY_REMOTE_DEV = "KEY_REMOTE_DEV";
	/**
	 * RemoteMediaPlayerDevice实例
	 */
	private static RemoteMediaPlayerDevice _device;
	
	/**
	 * 存储RemoteMediaPlayerDevice对象到SharedPreferences中
	 * @param device 待存储的RemoteMediaPlayerDevice对象实例
	 */
    public synchronized void putRemoteMediaPlayer(final RemoteMediaPlayerDevice device){
        SharedPreferences.Editor editor = _sp.edit();
        String encodeStr = "";
        try {
            // A null device encodes to "", which getRemoteDev reads back as absent, so passing
            // null clears the stored device.
            encodeStr = SerializableUtil.obj2Str(device);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If serialization throws, "" is stored while the device is still cached below, so this
        // process keeps returning it but a new process finds nothing.
        editor.putString(KEY_REMOTE_DEV, encodeStr);
        editor.apply();
        // The static cache is shared by all instances and is what getRemoteDev returns without
        // rereading storage.
        _device = device;
    }
    
    /**
     * 获取RemoteMediaPlayerDevice实例对象，
     * 从SharedPreferences中获取，如果不存在，返回null。
     * @return RemoteMediaPlayerDevice实例对象，否则返回null
     */
    public synchronized RemoteMediaPlayerDevice getRemoteDev(){
        // Storage is read only while the cache is empty; once a device is loaded or put, later
        // writes to KEY_REMOTE_DEV through putString are not seen here.
        if(_device == null) {
            String str = _sp.getString(KEY_REMOTE_DEV, "");
            if(str == null) {
                return null;
            }else if(str.equals("")){
                return null;
            }

            try {
                Object obj =SerializableUtil.str2Obj(str);
                if(obj != null)
                    _device = (RemoteMediaPlayerDevice)obj;
            }catch (Exception e) {
                // Any failure, including a stored object of another class, leaves the cache null,
                // so null is returned.
                e.printStackTrace();
            }
        }
        
        return _device;
    }
    
    private static User _user;
    /**
     * 
     * 存储User对象到SharedPreferences中
     * @param user 待存储的User对象实例
     */
    public synchronized void putUser(final User user){
        SharedPreferences.Editor editor = _sp.edit();
        String encodeStr = "";
        try {
            encodeStr = SerializableUtil.obj2Str(user);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The serialized User goes under KEY_USER_NAME ("KEY_NAME"), which is unrelated to the
        // in-memory _userName field.
        editor.putString(KEY_USER_NAME, encodeStr);
        editor.apply();
        // Filling the cache here is what lets the per-user device list methods below work; they do
        // nothing while _user is null.
        _user = user;
    }
    
    /**
     * 从SharedPreferences中取出User对象实例，如果不存在，返回null。
     * @return User实例对象，否则返回null。
     */
    public synchronized User getUser(){
        if(_user == null) {
            String str = _sp.getString(KEY_USER_NAME, "");
            // Blank text, as written by DeleteUser, is treated as no user without trying to
            // deserialize it.
            if(EcsStringUtils.isNullorWhiteSpace(str)) {
                return null;
            }

            try {
                Object obj =SerializableUtil.str2Obj(str);
                if(obj != null)
                    _user = (User)obj;
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return _user;
    }

	/**
	 * 清空用户登录信息
	 */
	public synchronized void DeleteUser(){
		SharedPreferences.Editor editor = _sp.edit();
		String encodeStr = "";
		// The key is overwritten with "" rather than removed, and clearing _user makes the next
		// getUser read that empty value and return null.
		editor.putString(KEY_USER_NAME, encodeStr);
        editor.apply();
        _user = null;
	}

    /**
     * 存储Jpush的regId
     * @param regId 待存储的regId值
     */
    public void putJpushId(final String regId){
        SharedPreferences.Editor editor = _sp.edit();
        editor.putString(KEY_JPUSH_REGID, regId);
        editor.apply();
    }

    /**
     * 获取Jpush的regId
     * @return Jpush的regId,否则返回空字符串
     */
    public String getJpushId(){
        return _sp.getString(KEY_JPUSH_REGID, "");
    }

    /**
     * 存储设备列表json数据到SharedPreferences
     * @param jsonKey 设备列表json键
     * @param jsonValue 设备列表json数据
     */
    public void putDevListJson(final String jsonKey, final String jsonValue){
        // These device list methods read only the static _user, never storage. They store nothing
        // and return "" until putUser or getUser has filled the cache in this process.
        if(_user == null)
            return;

        SharedPreferences.Editor editor = _sp.edit();
        // The key is the user name followed by jsonKey; user "u1" with KEY_ALL_DEV_INFO gives
        // "u1all_dev_info", so each user keeps separate lists.
        editor.putString(_user.getUserName() + jsonKey, jsonValue);
        editor.apply();
    }

    /**
     * 获取设备列表json数据
     * @param jsonKey 设备列表json键
     * @return 设备列表json数据
     */
    public String getDevListJson(final String jsonKey){
        if(_user == null) {
            return "";
        }

        return _sp.getString(_user.getUserName() + jsonKey, "");
    }

    /**
     * 存储设备信息列表json数据到SharedPreferences
     * @param jsonKey 设备信息列表json键
     * @param jsonValue 设备信息列表json数据
     */
    public void putDevInfoListJson(final String jsonKey, final String jsonValue){
        // Same key scheme and same _user requirement as putDevListJson, so both pairs read and
        // write the same keys for a given jsonKey.
        if(_user == null)
            return;

        SharedPreferences.Editor editor = _sp.edit();
        editor.putString(_user.getUserName() + jsonKey, jsonValue);
        editor.apply();
    }

    /**
     * 获取设备信息列表json数据
     * @param jsonKey 设备信息列表json键
     * @return 设备信息列表json数据
     */
    public String getDevInfoListJson(final String jsonKey){
        if(_user == null) {
            return "";
        }

        return _sp.getString(_user.getUserName() + jsonKey, "");
    }
     /*存储sessionId*/
    public void  putSessionId(String sessionId){
        SharedPreferences.Editor editor = _sp.edit();
        // Unlike the device list keys, the prefix comes first and the static user name last, e.g.
        // "sessionId" + "u1" gives "sessionIdu1".
        editor.putString(KEY_SESSION_ID + SharedPreUtil.getUserName(), sessionId);
        editor.apply();
    }
     /*获取sessionId*/
    public  String getSessionId(){
        return _sp.getString(KEY_SESSION_ID + SharedPreUtil.getUserName(), "");
    }

    public void putString(final String key, final String value){
        SharedPreferences.Editor editor = _sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getString(final String key){
        return _sp.getString(key, "");
    }

    public void putBoolean(final String key, boolean isTrue){
        SharedPreferences.Editor editor = _sp.edit();
        editor.putBoolean(key, isTrue);
        // commit writes synchronously and returns a success flag that is ignored here; apply, used
        // by putString and putInt, writes in the background.
        editor.commit();
    }

    public boolean getBoolean(final String key){
        // An absent key reads as false; getInt likewise defaults to 0 and getString to "".
        return _sp.getBoolean(key, false);
    }

    /**
     * 存储用户图标
     */
    public void putUserIcon(String url) {
        SharedPreferences.Editor editor = _sp.edit();
        editor.putString(USER_ICON + SharedPreUtil.getUserName(), url);
        editor.commit();
    }

    /**
     *  获取用户图标
     */
    public String getUserIcon() {
        return _sp.getString(USER_ICON + SharedPreUtil.getUserName(), "");
    }

    public void putInt(final String key, final int value){
        SharedPreferences.Editor editor = _sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getInt(final String key){
        return _sp.getInt(key, 0);
    }

    /**
     * 存储用户昵称
     */
    public void putNickName(String nickName) {
         SharedPreferences.Editor editor = _sp.edit();
         editor.putString(NICK_NAME + SharedPreUtil.getUserName(), nickName);
         editor.commit();
     }

    /**
     *  获取用户昵称
     */
    public String getNickName() {
        return _sp.getString(NICK_NAME + SharedPreUtil.getUserName(), "");
    }

    /**
     * 删除当前用户图标
     */
    public void deleteUserIcon(){
        SharedPreferences.Editor editor = _sp.edit();
        // Overwriting with "" keeps the key present, so isExistedKey still reports it, while
        // getUserIcon returns the same "" as for a missing key.
        editor.putString(USER_ICON + SharedPreUtil.getUserName(), "");
        editor.commit();
    }
    /**
     * 删除当前用户昵称
     */
    public void deleteNickName(){
        SharedPreferences.Editor editor = _sp.edit();
        editor.putString(NICK_NAME + SharedPreUtil.getUserName(), "");
        editor.commit();
    }
    /**
     * 删除sessionId
     */
    public void deleteSession(){
        SharedPreferences.Editor editor = _sp.edit();
        editor.putString(KEY_SESSION_ID + SharedPreUtil.getUserName(), "");
        editor.apply();
    }

    /**
     * 存储坐标值
     */
    public void putLoc(String key,String localUsername, double localGps) {
        SharedPreferences.Editor editor = _sp.edit();
        // The double is kept as text: 31.25 is stored as "31.25" under key + localUsername, and
        // getLoc parses it back.
        editor.putString(key + localUsername, String.valueOf(localGps));
        editor.commit();
    }

    /**
     *  获取坐标值，不存在或解析失败时返回0.0
     */
    public double getLoc(String key,String localUsername) {
        String string = _sp.getString(key+localUsername, null);
        // A missing key gives null here, and that or blank text yields 0.0, so callers cannot tell
        // a stored 0.0 from no value.
        if(EcsStringUtils.isNullorWhiteSpace(string)){
            return 0.0;
        }
        try {
            return Double.valueOf(string).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0;
        }
    }
    /**
     * 判断是否存在键
     */
    public boolean isExistedKey(String key) {
         return  _sp.contains(key);
    }
    /*是否第一次进来*/
    public boolean isFirst() {
        // An absent key defaults to true, so isFirst stays true until setIsFirst writes false; no
        // method here sets it back.
        return _sp.getBoolean("isFirst",true);
    }
  /*设置第一次使用*/
    public void setIsFirst() {
        SharedPreferences.Editor editor = _sp.edit();
        editor.putBoolean("isFirst",false);
        editor.commit();
    }


}
