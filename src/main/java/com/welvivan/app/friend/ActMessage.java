/*
 * Screen for writing a message to one recipient and sending it as text, a picture or a video.
 * onCreate reads the recipient, the content kind and any attached file from the launching Intent.
 * The send button checks the two inputs and starts UploadTask. UploadTask first fetches upload
 * server details over GET, then either posts the text directly or prepares an HttpFileUploader and
 * asks the UI thread to show progress dialog 0, whose preparation starts the upload with
 * uploadHandler. The background work and the upload report back through uploadHandler's numbered
 * messages, which drive the wait overlay, the progress bar and the final success or error alert.
 */
package com.welvivan.app.friend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.control.WebImage;
import com.welvivan.net.HttpFileUploader;
import com.welvivan.net.HttpRequest;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 메시지 보냄
 */
public class ActMessage extends FragmentActivity 
{	private Button lButton = null;
	private Button rButton = null;
	
	/* 채널 썸네일(로고) 이미지 */
	private WebImage image = null;
	
	/* 받을대상 이름  */
	private TextView ToName = null;
	
	/* 전송할 내용 */
	private EditText FMessageEdit = null;	
	
	/* 보내는이 이름  */
	private EditText EditFFrom = null;	
	
	/**
	 * File name label and icon, made visible only when a file is attached (INDEX 1, 2 or 4).
	 */
	private TextView TextViewFWith = null;
	private ImageView ImageViewFWith = null;
	private ProgressDialog progressDialog;

	//sendfilename
	private String send_id = null;
	/**
	 * Set only for INDEX 1, 2 and 4, and passed to AddFile as the uploaded file's name and path.
	 */
	private String fileName = null;
	private String filePath = null;
	/**
	 * Chosen from INDEX in onCreate. The send button switches on it to pick the UploadTask action,
	 * and uploadHandler uses it to decide whether there is an uploader to reset.
	 */
	private Util.SEND_TYPE sendType;
	/**
	 * True sends to a channel (ch_type G with ch_idx); false sends to a single recipient (ch_type
	 * L with sendto).
	 */
	private boolean channelPost;
	
	/**
	 * Read from the inputs on each send click, then replaced by UploadTask with their URL-encoded
	 * form; re-reading them on every click keeps a retry from encoding them twice.
	 */
	String m_message = null;
	String m_name = null;
	/**
	 * The server_address from the server-info reply. It is written on the background thread before
	 * dialog 0 is requested, and onPrepareDialog reads it when it starts the upload.
	 */
	String m_url = null;

	/**
	 * Built by UploadTask for picture and video sends, and dropped again on cancel, on a reply or
	 * on failure.
	 */
	private HttpFileUploader fileUploader = null;
	
	/**
	 * Intent extra keys that callers use to pass the recipient and the content; INDEX selects 1
	 * video, 2 picture, 3 text or 4 stored picture.
	 */
	public static final String NAME = "name";
	public static final String THUMB = "thumb";
	public static final String ID = "id";
	public static final String FILENAME = "FILENAME";
	public static final String FILEPATH = "FILEPATH";
	public static final String INDEX = "index";
	public static final String CHANNELPOST = "ChannelPost";
	private Context m_context;
	
	@Override
	protected Dialog onCreateDialog(int id) {
	        switch (id) {
	        case 0: // we set this to 0
	                // Created on the first showDialog(0) and kept by the activity's managed-dialog
	                // mechanism until removeDialog(0).
	                progressDialog = new ProgressDialog(m_context);
	                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	                progressDialog.setCancelable(true);
	                progressDialog.setMessage("Upload...");
	                // Cancelling stops the running upload and discards the uploader, so a later
	                // send builds a new one.
	                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							Common.alertDialogOkMessage_Show(R.string.cancel_upload, (Activity)m_context);
							if(fileUploader != null){
								fileUploader.stopUpload();
								fileUploader.Reset();
								fileUploader = null;
							}
						}
	                });
	               
	                return progressDialog;
	        default:
	                return null;
	        }
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	        switch (id) {
	        case 0: 
	                try
	                {
	                 // Runs on every showDialog(0), so each show resets the bar and starts one
	                 // upload to m_url, with uploadHandler passed to the uploader; any exception
	                 // from Submit is only printed.
	                 progressDialog.setProgress(0);
	                 fileUploader.Submit(uploadHandler, m_url);	               
	                } catch(Exception e){
	                	e.printStackTrace();
	                }
	                break;
	        default:
	              
	        }
	}
	
	/**
	 * Created as a field on the UI thread, so handleMessage runs there even when UploadTask posts
	 * from its worker thread. Codes: 1 sets the bar maximum, 2 the current value, 3 closes the
	 * bar, 4 carries the server reply, 5 reports failure, 6 shows (arg1 0) or hides the wait
	 * overlay, 7 opens the progress bar.
	 */
	private final Handler uploadHandler = new Handler(){
		
		public void handleMessage(Message msg){
			switch(msg.what){
				case 1:
					progressDialog.setMax(msg.arg1);
					break;
				case 2:
					// Skips the update when the reported amount has not changed.
					if(progressDialog.getProgress() != msg.arg1){
						progressDialog.setProgress(msg.arg1);
					}					
					break;
				case 3:
					removeDialog(0);
					break;
				case 4: //전송 응답 수신
					// Text sends never create an uploader, so only file sends have one to reset.
					if(sendType != Util.SEND_TYPE.SELECT_TEXT)
					{	
						if(fileUploader != null){
							fileUploader.Reset();
							fileUploader = null;
						}
					}
					// msg.obj is the raw reply string. A reply whose success field reads exactly
					// true closes the screen through makeAlert; anything else shows an error.
					if(checkResponse((String)msg.obj))
					{
						makeAlert(R.string.check_message);
					}
					else
					{
						onError("transfer failed");
					}							
					break;
				case 5: //전송 실패
					if(sendType != Util.SEND_TYPE.SELECT_TEXT)
					{	
						if(fileUploader != null){
							fileUploader.Reset();
							fileUploader = null;
						}
					}
					onError("transfer failed");
					break;
				case 6: //대기 화면 표시(arg1 == 0) 또는 해제
					if(msg.arg1 == 0)
					{
						Common.showTransparentDialog(m_context, true);
					}
					else
					{
						Common.showTransparentDialog(m_context, false);
					}
					break;
				case 7: //프로그레스바 출력
					showDialog(0);
					break;
			}
		}
		
	};	
	
	/**
     * Error Message를 alert형식으로 출력한다.
     * @param message Error 메시지
     */
    public void onError(String message)
    {
    	Common.alertDialogOkMessage_Show(message, this);    
    }

    /**
     * Parses the reply as JSON and returns true only when the success value's string form equals
     * "true". A missing key, non-JSON text or a null reply throws inside the try and yields false.
     */
    private boolean checkResponse(String msg)
    {
    	boolean result = false;
    	try{
			JSONObject row = new JSONObject(msg);
			int compare = row.getString("success").compareTo("true");
			if(compare == 0)
			{
				result = true;
			}			
    	}
    	catch(Exception e)
		{
			e.printStackTrace();
		}
    	return result;
    }
    /**
     * 알림창 띄우기
     * @param msg
     */
    private void makeAlert(int msg)
    {
		// Pressing OK hides the keyboard, returns result code 601 to the caller and closes this
		// screen.
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton)
			{
				endDialog();
				ActMessage.this.setResult(601);
				((Activity)m_context).finish();
			}
		}).show();
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_context = this;
		setContentView(R.layout.send_message);
		
		FMessageEdit = (EditText) findViewById(R.id.FMessageEdit);
		
		/* 보내는 이 이름*/
		EditFFrom = (EditText) findViewById(R.id.EditFFrom);			
		
		/* 받을대상 채널 이름*/
		ToName = (TextView) findViewById(R.id.TextViewFTo);
		
		/* 채널 썸네일(로고) */
		image = (WebImage) findViewById(R.id.WebImageF);
		
		/* 좌, 우 버튼 */
		lButton = (Button)findViewById(R.id.btnFLeft);
		rButton = (Button)findViewById(R.id.btnFRight);
		
		/* 단말에 저장된 파일에서 선택했을 때 그 파일의 썸네일과 파일명 */
		TextViewFWith = (TextView) findViewById(R.id.TextViewFWith);
		ImageViewFWith = (ImageView)findViewById(R.id.ImageViewFWith);
		
		// Forces the keyboard up when the screen opens; endDialog hides it again before leaving.
		InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		im.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
		
		Intent intent = getIntent();
			  	
  		// Any exception while reading the extras is swallowed, and fields not yet set keep their
  		// defaults.
  		try
		{
  			/* 받는 대상 채널 정보 */
  			if(intent.getStringExtra(THUMB) != null && !image.isLoad())
			{
				image.load(intent.getStringExtra(THUMB));		
			}	
  			if(intent.getStringExtra(NAME) != null)
  			{
  				ToName.setText(intent.getStringExtra(NAME));
  			}
  			/* 채널 id */
  			send_id = intent.getStringExtra(ID); 
  			
  			/* 채널 구분 */ 
  			channelPost = intent.getBooleanExtra(CHANNELPOST, false);
  			
  			/* 전송 선택 */
  			int temp = intent.getIntExtra(INDEX, 0);
	  		switch(temp)
	  		{
	  			/* 동영상 파일 전송 */
	  			case 1:
	  				sendType = Util.SEND_TYPE.SELECT_VIDEO;
	  				fileName = intent.getStringExtra(FILENAME);
	  				filePath = intent.getStringExtra(FILEPATH);	
	  				TextViewFWith.setVisibility(View.VISIBLE);
	  				ImageViewFWith.setImageResource(R.drawable.icon_movie);	  				
	  				ImageViewFWith.setVisibility(View.VISIBLE);
	  				break;
		  			/* 사진 파일 전송 */
	  			case 2:
	  				sendType = Util.SEND_TYPE.SELECT_PICTURE;
	  				fileName = intent.getStringExtra(FILENAME);
	  				filePath = intent.getStringExtra(FILEPATH);
	  				TextViewFWith.setVisibility(View.VISIBLE);
	  				ImageViewFWith.setImageResource(R.drawable.icon_image);
	  				ImageViewFWith.setVisibility(View.VISIBLE);
	  				break;
  				/* 텍스트 전송 */
	  			case 3:
	  				sendType = Util.SEND_TYPE.SELECT_TEXT;
	  				break;
  			
		  		/* 단말 안에 저장된 그림 전송 */
	  			case 4:
	  				sendType = Util.SEND_TYPE.SELECT_EXSITING_PICTURE;
	  				fileName = intent.getStringExtra(FILENAME);
	  				filePath = intent.getStringExtra(FILEPATH);
	  				TextViewFWith.setVisibility(View.VISIBLE);
	  				ImageViewFWith.setImageResource(R.drawable.icon_image);	  				
	  				ImageViewFWith.setVisibility(View.VISIBLE);
	  				break;
	  			}  			
		}
  		catch(Exception e)
  		{
  			
  		}
  		
  		/* '이전' 버튼*/
   		lButton.setVisibility(View.VISIBLE);
   		lButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				endDialog();	  				    	
		    	finish();
			}
		});
   		
   		
   		/* '전송' 버튼 */
   		rButton.setVisibility(View.VISIBLE);
   		rButton.setBackgroundResource(R.drawable.btn_send);
   		rButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Both inputs are trimmed, so entries of only whitespace count as empty and are
				// rejected before any network work.
				m_message = FMessageEdit.getText().toString().trim();
				m_name = EditFFrom.getText().toString().trim();
				
				if(m_message.compareTo("") == 0)
				{
					onError("Please input your message");
				}
				else if(m_name.compareTo("") == 0)
				{
					onError("Please input your name");
				}
				else
				{		
					// Both picture kinds share the sendPicture action. Only the action string
					// reaches UploadTask, which reads the other send details (fileName, send_id,
					// channelPost) from fields.
					switch(sendType)
					{
					case SELECT_VIDEO:
						new UploadTask().execute("sendVideo");
						break;
					case SELECT_PICTURE:
					case SELECT_EXSITING_PICTURE:
						new UploadTask().execute("sendPicture");
						break;
					case SELECT_TEXT:
						new UploadTask().execute("sendMessage");
						break;
					default:
						break;
					}
				}
			}
		});
        
	} 
	
	/**
	 * EditText 창에서 키패드 빼는 함수 
	 */
	
	private void endDialog()
	{
		// Hides the keyboard for whichever of the two inputs holds focus; calling it for both
		// covers either case.
		InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(FMessageEdit.getWindowToken(), 0);
        im.hideSoftInputFromWindow(EditFFrom.getWindowToken(), 0);
	}
	
	/**
	 * Runs the whole send off the UI thread and reports back only by posting codes to
	 * uploadHandler; it returns nothing to onPostExecute.
	 */
	public class UploadTask extends AsyncTask<String, Void, Void>
	{
		@Override
		protected Void doInBackground(String... param)
		{

			try
			{
				if(uploadHandler != null)
		    	{
		    		// Shows the wait overlay during the server lookup. Every path below, including
		    		// the catch, posts code 6 with arg1 1 to hide it again.
		    		uploadHandler.sendMessage(Message.obtain(uploadHandler, 6, 0, 0));
		    	}

				String message = null;
				
				String url = URL.UPLOAD_TO_GROUP_SERVER_INFOMATION;
				
				// Asks the server-info endpoint, keyed by the stored user, for the upload address
				// plus the server_cd and forwardingUrl values that are sent along with the
				// content.
				String content = "?user=" + Config.station.getString("user") +"&ver=1";
				message = HttpRequest.getString(m_context, url+content, HttpRequest.Method.GET, null, false, false);

				JSONObject row = new JSONObject(message);
				m_url = row.getString("server_address");				

				if(param[0].compareTo("sendPicture") == 0 || param[0].compareTo("sendVideo") == 0)
				{
					// Values are encoded before they are added, e.g. "a b" becomes "a+b".
					m_message = URLEncoder.encode( m_message, "UTF-8");
					m_name = URLEncoder.encode( m_name, "UTF-8");
					
					fileUploader = new HttpFileUploader();
					fileUploader.AddParameter("st_guid", Config.station.getString("st_guid"));
					fileUploader.AddParameter("sender", m_name);		
					// Channel posts address the channel by index. Otherwise the recipient id gets
					// an @v: prefix for sendto, e.g. id 42 gives @v:42.
					if(channelPost)
					{
						fileUploader.AddParameter("ch_type", "G");
						fileUploader.AddParameter("ch_idx", send_id);
					}
					else
					{
						fileUploader.AddParameter("ch_type", "L");
						fileUploader.AddParameter("sendto", "@v:" + send_id);
					}	
					fileUploader.AddParameter("message", m_message);
					fileUploader.AddFile("uploadFile", fileName, filePath);  
					if(param[0].compareTo("sendPicture") == 0)
					{
						fileUploader.AddParameter("ct_type", "picture");
					}
					else
					{
						fileUploader.AddParameter("ct_type", "movie");
					}
					fileUploader.AddParameter("app_type",  Config.getAppTypeName());
					fileUploader.AddParameter("ver", "1");
					fileUploader.AddParameter("server_cd", row.getString("server_cd"));
					fileUploader.AddParameter("forwardingUrl", row.getString("forwardingUrl"));
					fileUploader.AddParameter("device", "android");
					
					if(uploadHandler != null)
			    	{
			    		// Hides the overlay, then code 7 opens the progress dialog; the upload
			    		// itself starts from onPrepareDialog on the UI thread.
			    		uploadHandler.sendMessage(Message.obtain(uploadHandler, 6, 1, 0));
			    		uploadHandler.sendMessage(Message.obtain(uploadHandler, 7));
			    	}		
				}
				else if(param[0].compareTo("sendMessage") == 0)
				{
					m_message = URLEncoder.encode( m_message, "UTF-8");
					m_name = URLEncoder.encode( m_name, "UTF-8");
					
					HashMap<String, String> data = new HashMap<String, String>();
					
					data.put("st_guid",Config.station.getString("st_guid"));
					data.put("sender",m_name);
					if(channelPost)
					{
						data.put("ch_type", "G");
						data.put("ch_idx", send_id);
					}
					else
					{
						data.put("ch_type", "L");
						data.put("sendto", "@v:" + send_id);
					}
					data.put("message",m_message);
					data.put("ct_type","text");
					data.put("app_type", Config.getAppTypeName());
					data.put("ver", "1");
					data.put("server_cd", row.getString("server_cd"));
					data.put("forwardingUrl", row.getString("forwardingUrl"));
					data.put("device", "android");
					
					// Text goes straight to the upload address as a POST of the same fields, with
					// ct_type text and no file.
					message = HttpRequest.getString(getBaseContext(), m_url, HttpRequest.Method.POST, data, false, false);
					
					
					if(uploadHandler != null)
			    	{
			    		uploadHandler.sendMessage(Message.obtain(uploadHandler, 6, 1, 0));
			    		// The reply is handed to the UI thread as code 4 for checkResponse.
			    		uploadHandler.sendMessage(Message.obtain(uploadHandler, 4, message));
			    	}			
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Any failure, including in the server lookup or a bad JSON reply, hides the
				// overlay and reports code 5.
				if(uploadHandler != null)
		    	{
		    		uploadHandler.sendMessage(Message.obtain(uploadHandler, 6, 1, 0));
		    		uploadHandler.sendMessage(Message.obtain(uploadHandler, 5));
		    	}
			}
			
			return null;
		}
	}
}
