package com.welvivan.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvivan.app.R;

/**
 * 
 * <p>
 * 메세지 전달, 진행률 전달이 가능한 프로그래스바 추가한 다이얼로그.
 * 
 */
public class CustomDownloadDialog extends Dialog
{
    private TextView txtMsg;
    private TextView txtDownloadingCount;
    private TextView txtDownloadTotalCount;
    private TextView txtDownloadPercent;
    private ProgressBar downloadProgress;
    
    private String mMessage;
    

    public CustomDownloadDialog(Context context)
    {
        // Both constructors use a translucent, title-less theme, so only the inflated layout is
        // visible.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
      
    }
    
    /**
     * 생성자.
     * @param context
     * @param message 로딩 메세지
     */
    public CustomDownloadDialog(Context context, String message)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mMessage = message;
        
    }
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The views exist only from here on; until then every setter below does nothing because
        // its field is still null.
        setContentView(R.layout.dialog_multi_download);
        
        // 메세지 셋팅
        txtMsg = (TextView)findViewById(R.id.txtMsg);
        txtMsg.setText(mMessage);
        
        // 다운로드 순서
        txtDownloadingCount = (TextView)findViewById(R.id.txtDownloadingCount);
        txtDownloadingCount.setText("1");
        
        // 다운로드 총갯수
        txtDownloadTotalCount = (TextView)findViewById(R.id.txtDownloadTotalCount);
        txtDownloadTotalCount.setText("1");
        
        // 다운로드 퍼센트
        txtDownloadPercent = (TextView)findViewById(R.id.txtDownloadPercent);
        txtDownloadPercent.setText("0");
        
        // 다운로드 프로그레스바.
        downloadProgress = (ProgressBar)findViewById(R.id.downloadProgress);
        downloadProgress.setProgress(0);
        downloadProgress.setMax(100);
        
    }
    
    
    
    /**
     * 메세지 랜더링 함수.
     * @param message
     */
    public void setMessage(String message)
    {
        // Before onCreate the text is dropped, not stored; onCreate shows only the constructor's
        // message.
        if (txtMsg != null)
        {
            txtMsg.setText(message);
        }
    }
    
    
    /**
     * 다운로드 진행 순서 표기
     * @param count
     */
    public void setDownloadingCount(String count)
    {
        if (txtDownloadingCount != null)
        {
            txtDownloadingCount.setText(count);
        }
    }
    
    
    /**
     * 다운로드 파일 갯수 정의
     * @param totalCount
     */
    public void setDownloadTotalCount(String totalCount)
    {
        if (txtDownloadTotalCount != null)
        {
            txtDownloadTotalCount.setText(totalCount);
        }
    }
    
    
    /**
     * 다운로드 퍼센트 적용.
     * @param percent
     */
    public void setDownloadPercent(String percent)
    {
        if (txtDownloadPercent != null)
        {
            txtDownloadPercent.setText(percent);
        }
    }
    
    
    /**
     * 파일 총정 다운로드 사이즈 설정. (파일이 여러개일경우는 파일총긴 갯수만큼 곱해주세요)
     * @param size
     */
    public void setFileSize(int size)
    {
        if (downloadProgress != null)
        {            
            // Per the note above, for several files the max is per-file size times file count;
            // e.g. 3 files of 100 give a max of 300.
            downloadProgress.setMax(size);
        }
    }
    
    
    /**
     * 다운로드된 파일 수만큼 삽입 해주면 됨.
     * 파일갯수가 두개일 경우 한개가 다운로드 완료되면 100을 넣어주면 됨. 
     * @param size
     */
    public void setDownloadProgress(int size)
    {
        // Value is cumulative over all files; with two files and max 200, finishing the first
        // means passing 100, which fills half the bar.
        if (downloadProgress != null)
        {
            // Only changed values are pushed to the bar.
            if(downloadProgress.getProgress() != size)
            {
                downloadProgress.setProgress(size);
            }
        }
    }
    
    
    /**
     * 파일 총사이즈 구하기.
     * @return int
     */
    public int getFileSize()
    {
        if (downloadProgress != null)
        {
            return  downloadProgress.getMax();
        }
        
        // Before onCreate this returns 0, not the layout's default max of 100.
        return 0;
    }
   


    
}
