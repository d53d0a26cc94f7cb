/*
 * Checks a server for a newer build of the app and, if the user confirms, downloads the package
 * and offers to install it. UpgradeApk runs first: in the background it reads the local version
 * code, checks the network, asks ECSService for the latest version and returns one of the status
 * constants, and its onPostExecute turns that code into a dialog or a toast. Confirming the
 * upgrade dialog runs listener, which starts DownloadApk to stream the file to external storage
 * while a progress dialog updates. When every byte has arrived, a dialog offers install(). The
 * tasks share the instance fields, and install() needs the _file that a download sets.
 */
package com.yf.qinkeshi.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.common.ECSService;
import com.yf.qinkeshi.config.SysConfig;
import com.yf.qinkeshi.domain.ApkInfo;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.view.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdataApk {

	/**
	 * 正常更新
	 */
	public static final int UPGRADE=0;
	/**
	 * 已是最新版本
	 */
	public static final int KEEP=1;
	/**
	 * ECS服务出错
	 */
	public static final int SERVICE_ERRO=2;
	/**
	 * 网络出错
	 */
	public static final int NET_ERRO=3;
	/**
	 * 已是最新本版&不提示服务消息(以便于自动更新)
	 */
	public static final int KEEP_NO_DIALOG=4;

	/**
	 * 更新包的下载地址
	 */
	public static String IP_ADRESS=SysConfig.ECS_DOWNLOAD_APK_PRIMARY_URL;
	
	/**
	 * Used both as the name of the saved file on external storage and as the key passed to
	 * ECSService when asking for the latest version.
	 */
	public static final String FILENAME="Qinkeshi.apk";
	
	private Context _context;  
    /**
     * Content length reported by the response; it is the progress bar maximum, the divisor for the
     * percentage, and the total that count must equal for the download to count as complete.
     */
    private long _length;
    private ProgressDialog _progressDlg;
    /**
     * Set by DownloadApk.doInBackground and read by install(), so install() only works after a
     * download has run.
     */
    private File _file;
    /**
     * Set only when the received byte count exactly equals _length; only then is the install
     * dialog offered.
     */
    private boolean _recvApkComplete;  
    //更新自动化管理者
    private UpgradeApk _upgradeApk;  
    //下载自动化管理者
    private DownloadApk _downloadApk;
    //本地版本号
	private int _localVerCode=0;
	//云端版本号
	private int _serviceVerCode=0;
	private ApkInfo _apkInfo;
	
	/**
	 * 自定义的对话框
	 */
	private  CustomDialog.Builder _builder;
	/**
	 * The last dialog built by showDialog; UpgradeApk checks it to avoid stacking dialogs, and
	 * listener dismisses it.
	 */
	private  CustomDialog _customDialog;
	
    public UpdataApk(Context context){  
        //初始化上下文  
        _context = context;  
    }  
    /** 
     * 检查新版本  
     */  
    public void downloadApk(boolean isAutoUpgrade){  
    	// A new task is created on each call because an AsyncTask instance can be executed only
    	// once.
    	_upgradeApk=new UpgradeApk();
    	_upgradeApk.execute(Boolean.valueOf(isAutoUpgrade));  //是否为自动更新作为异步任务的输入数据    
    }    
  
    class DownloadApk extends AsyncTask<String, Integer, Void>{ 
    	
    	/**
    	 * Set by the progress dialog's cancel listener; the read loop and onProgressUpdate check
    	 * it to stop work after the user cancels.
    	 */
    	private boolean flag=false;
    	private boolean downloadFailed=false;
    	public DownloadApk(){
	        // The constructor runs on the thread that creates the task, so the progress dialog is
	        // shown before execute() starts the background work.
	        _progressDlg = new ProgressDialog(_context); 
	        _progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
	        _progressDlg.setIndeterminate(false);   
	        _progressDlg.setTitle(_context.getString(R.string.download_progress));
	        //让该下载框显示
	        _progressDlg.show();  
	        //避免对话框消失
	        _progressDlg.setCanceledOnTouchOutside(false);
	        _progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					flag=true;
				}
			});
    	}
		@Override
		protected Void doInBackground(String... params) {
	           try {  
	               //从网络上接收字节流，并写入到本地文件  
	               //打开网络连接  
	               HttpClient client = new DefaultHttpClient();  
	               HttpGet get = new HttpGet(params[0]);  
	               HttpResponse response = client.execute(get);  
	               HttpEntity entity = response.getEntity();  
	                //获取文件大小  
	               _length = entity.getContentLength();  
	               //设置进度条的最大值
	               _progressDlg.setMax((int) _length);  
	                //接收字节流  
	               InputStream is = entity.getContent();  
	               if(is != null){  
	                 try {
	                    //创建一个File文件，指向SD卡存储器  
	                    _file = new File(Environment.getExternalStorageDirectory()+"/"+FILENAME);  
	                    if(_file.exists()){  
	                        _file.createNewFile();  
	                    }  
	                    // FileOutputStream creates the file or truncates an existing one, so an
	                    // earlier download is overwritten.
	                    FileOutputStream fos = new FileOutputStream(_file);  
	                    try {
	                    //创建一个缓冲区  
	                    byte[] buffer = new byte[1024];  
	                    int count = 0;  
	                    int len = 0;  
	                    // Each read returns up to 1024 bytes, which are written, flushed and added
	                    // to count. For example, a 2500 byte file gives reads of 1024, 1024 and
	                    // 452, and count reaches 2500, which equals _length and marks completion.
	                    while((len = is.read(buffer))!=-1){  
	                    	if(flag){
	                    		// Aborting first keeps the close below from reading the rest of the download.
	                    		get.abort();
	                    		break;
	                    	}
	                    	//接收一次将数据写入到文件一次  
	                        fos.write(buffer,0,len);  
	                        fos.flush();  
	                        //记录当前总共接收的总长度  
	                        count += len;  
	                        if(count == _length){  
	                            _recvApkComplete = true;  
	                        }  
	                        //把下载的长度的整形值传给onProgressUpdate去更新进度条数据  
	                        publishProgress(count);  
	                   }
	                    } finally {
	                        fos.close();
	                    }
	                 } finally {
	                    is.close();
	                 }
	               }  
	           } catch (Exception e) {  
	                e.printStackTrace();  
	                // Any exception in connecting, reading or writing marks the download as
	                // failed, so onPostExecute dismisses the progress dialog and shows a network
	                // error toast.
	                downloadFailed=true;
	           }
	           return null; 
		}
    	@SuppressLint("NewApi")
		@Override 
        protected void onProgressUpdate(Integer... values) {  
    		// Once cancelled, late progress updates are ignored so the cancelled dialog is not
    		// updated.
    		if(flag){
    			return;
    		}
            super.onProgressUpdate(values);  
            //values[0]为返回的整形值进度，_length为文件长度  
            _progressDlg.setProgress(values[0]);  
            // Multiplying by 100L forces long arithmetic so large byte counts don't overflow int;
            // for example 512000 of 1024000 bytes gives 50.
            long length = values[0]*100L/_length;  
            _progressDlg.setMessage(_context.getResources().getString(R.string.down_device_update)+":"+ length +  "%");  
        } 
		
		@Override
        protected void onPostExecute(Void result) {   
            // Failure and completion are checked separately. A cancelled download sets neither, so
            // nothing further is shown.
            if(downloadFailed){
                _progressDlg.dismiss();
                T.showShort(_context.getApplicationContext(), R.string.net_error);
            }
            if(_recvApkComplete){
                _progressDlg.dismiss();  
                showDialog(_context.getResources().getString(R.string.update_overlap), _context.getResources().getString(R.string.prompt_info), _context.getResources().getString(R.string.Cancel),new android.view.View.OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				install();
        			}
        		});
            }  
        } 
    }
    @SuppressWarnings("deprecation")
	class UpgradeApk extends AsyncTask<Boolean, Void, Integer>{
		@Override
		protected Integer doInBackground(Boolean... params) {
			_localVerCode = VersionCode.getVerCode(_context);
			// A network state of 0 returns NET_ERRO before the server is contacted.
			if(0==InternetHelper.getNetState(_context)){
				return NET_ERRO;
			}
			try{
				String result_laestVersion=ECSService.getLaestVerion(FILENAME);
				if(EcsStringUtils.isNullorWhiteSpace(result_laestVersion)){
					return SERVICE_ERRO;
				}
				BgsRetCode retCode=BgsRetCode.toBgsRetCode(result_laestVersion);
				if(null==retCode){
					return SERVICE_ERRO;
				}
				// A "fail" return code from the server is treated as no update being available,
				// not as a service error.
				if("fail".equals(retCode.getRetCode())){
					return params[0].booleanValue()?KEEP_NO_DIALOG:KEEP;
				}
				_apkInfo=ApkInfo.parse(retCode.getRetValue());
				_apkInfo.getVersionName();
				// A version code that is not a number makes parseInt throw, and the catch below
				// turns that into SERVICE_ERRO.
				_serviceVerCode=Integer.parseInt(_apkInfo.getVersionCode());
				// Only a strictly higher server code upgrades; for example local 12 and server 13
				// gives UPGRADE, while 13 and 13 gives KEEP.
				if (_serviceVerCode > _localVerCode) {
					return Integer.valueOf(UPGRADE);
				}
				return params[0].booleanValue()?KEEP_NO_DIALOG:KEEP;
			}catch(Exception e){
				return SERVICE_ERRO;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result.intValue()) {
			//正常更新
			case UPGRADE:
				// If a dialog from this instance is still showing, no second one is opened.
				if(null!=_customDialog&&_customDialog.isShowing()){
					return;
				}
				String message=_context.getResources().getString(R.string.latest_version)+ _apkInfo.getVersionName()+"，"+_context.getResources().getString(R.string.str_update_4);
				showDialog(message,_context.getResources().getString(R.string.prompt_info), _context.getResources().getString(R.string.Cancel),listener);
				break;
			//当前是最新版本
			case KEEP:
				if(null!=_customDialog&&_customDialog.isShowing()){
					return;
				}
				// The "already latest" dialog has no cancel button and a null OK listener.
				showDialog(_context.getResources().getString(R.string.already_latest_version),_context.getResources().getString(R.string.prompt_info), null,null);
				break;
				//ECS服务出错
			case SERVICE_ERRO:
				T.showShort(_context.getApplicationContext(), R.string.server_busy);
				break;
				//网络出错
			case NET_ERRO:
				T.showShort(_context.getApplicationContext(), R.string.net_error);
				break;
				
			default:
				break;
			}
		}

	}
    /** 
     * 安装应用 
     */  
     void install(){  
       Intent intent = new Intent();  
       intent.setAction(Intent.ACTION_VIEW);  
       //在新任务中启动，避免下载完成之后的崩溃
       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		// From API 24 the package must be shared through FileProvider with a read grant. The
		// authority is the package name plus ".FileProvider" and has to match the provider the app
		// declares.
		if( Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri apkUri = FileProvider.getUriForFile(_context, _context.getPackageName() + ".FileProvider", _file);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(_file),"application/vnd.android.package-archive");
		}
       _context.startActivity(intent);  
    } 
     
     //事件响应函数
 	View.OnClickListener listener = new View.OnClickListener() {
 		
 		@Override
 		public void onClick(View v) {
 			// State 1 downloads at once. State 2 first swaps the upgrade dialog for a confirmation
 			// whose OK button starts the download. Any other state does nothing.
 			if(InternetHelper.getNetState(_context)==1){
 				_downloadApk=new DownloadApk();
 		        _downloadApk.execute(IP_ADRESS);
 			}else if(InternetHelper.getNetState(_context)==2){
 				_customDialog.dismiss();
 				showDialog(_context.getResources().getString(R.string.mobile_net), _context.getResources().getString(R.string.prompt_info), _context.getResources().getString(R.string.Cancel),new android.view.View.OnClickListener() {
 	            
 	        		@Override
 	        		public void onClick(View arg0) {
 	      		        _downloadApk=new DownloadApk();
 	      		        _downloadApk.execute(IP_ADRESS);
 	        	}});
 			}
 		}
 	};

 	/**
 	 * Builds a CustomDialog with an OK button bound to positive, and adds a cancel button only
 	 * when negate is not blank. The dialog is stored in _customDialog so later calls can check
 	 * whether it is showing.
 	 */
 	public void showDialog(String message,String title,String negate,View.OnClickListener positive){
		
		_builder = new CustomDialog.Builder(_context)
	    .setMessage(message)
	    .setTitle(title)
	    .setPositiveButton(_context.getResources().getString(R.string.OK), positive);
		if(!EcsStringUtils.isNullorWhiteSpace(negate)){
			_builder.setNegativeButton(negate,null);
		}
		_customDialog = _builder.getDialog();
		_builder.builder();
	}
    
   

}
