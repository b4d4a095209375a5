/*
 * Captures a MediaProjection into a virtual display whose target is an H.264 encoder's input
 * surface, drains encoded frames at about the frame rate, and hands them to a send thread through
 * a shared list. run starts SendThread, prepares the encoder and an MP4 muxer, optionally starts
 * IFThread to request extra sync frames, creates the display, then loops until quit. When the
 * output format arrives, SPS/PPS from the format are sent first through mirrorDataCallBack and the
 * muxer track is started; frames go to the file only when isSave is set. run's finally stops
 * IFThread, the send loop, the encoder, the display, the surface and the muxer.
 */
package com.draritix.net.link.mirror.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.draritix.net.link.mirror.intertfaces.H264UIInterface;
import com.draritix.net.link.mirror.intertfaces.MirrorDataInterface;
import com.draritix.net.link.util.CommonByteUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenRecorder extends Thread {
    private static final String TAG = "ScreenRecorder";
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    private static final int FRAME_RATE = 30;
    private static final int IFRAME_INTERVAL = 10; // issue I frame every (second)
    /**
     * Timeout in microseconds for dequeueOutputBuffer, so a pass with no ready output returns
     * almost at once.
     */
    private static final int TIMEOUT_US = 200;

    private boolean mMuxerStarted = false;
    private int mVideoTrackIndex = -1;
    private AtomicBoolean mQuit = new AtomicBoolean(false);
    private MediaCodec mEncoder;
    private Surface mSurface;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private MediaMuxer mMuxer;

    private int mWidth;
    private int mHeight;
    private int mBitRate;
    private VirtualDisplay mVirtualDisplay;
    private int mDpi;
    private MediaProjection mMediaProjection;
    private int mFrameRate;
    private int mIframeInterval;
    private String mDstPath;

    /**
     * Loop flag for SendThread; run sets it true before the thread starts and release clears it,
     * ending the send loop after its current pass.
     */
    private boolean sendThreadBoolean = true;

    private int encode = 1;
    private int send = 1;

    private boolean isIF = true;
    /**
     * Seconds IFThread sleeps between sync-frame requests.
     */
    private int ifInterval = 3;
    /**
     * When true each encoded frame is also written to the MP4 at mDstPath; it is read per frame,
     * so it can be toggled during recording.
     */
    private boolean isSave = false;

	//各种回调的接口用于外部的逻辑处理
    private MirrorDataInterface mirrorDataCallBack;
    private H264UIInterface h264UICallBack;
    // 回调函数
    public void setMirrorDataCallBack(MirrorDataInterface mirrorDataCallBack) {
        this.mirrorDataCallBack = mirrorDataCallBack;
    }
    public void setH264UICallBack(H264UIInterface h264UIInterface){
        this.h264UICallBack = h264UIInterface;
    }
    public void setSave(boolean save){
        this.isSave = save;
    }
    /**
     * Only stores settings; the encoder, muxer and display are created in run. dstPath is opened
     * by the muxer even when isSave is false.
     */
    public ScreenRecorder(Context context,int width, int height, int bitrate, int frameRate, int iframeinterval, int dpi, MediaProjection mp, String dstPath) {
        super(TAG);
        mContext = context;
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mBitRate = bitrate;
        mDpi = dpi;
        mIframeInterval = iframeinterval;
        mMediaProjection = mp;
		mDstPath = dstPath;
    }

    /**
     * Only raises the flag; the capture loop sees it on its next pass and returns, and run's
     * finally then releases everything on the recorder thread.
     */
    public final void quit() {
        try {
            mQuit.set(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //the resourses
    private static Object mirrorLock = new Object();
    /**
     * Each recorder's own list, for its own send thread. run() swaps in a fresh empty list before
     * the send thread starts.
     */
    private LinkedList<byte[]> dataList = new LinkedList<>();
    /**
     * Most recent encoded frame; a new array is allocated per frame, so a reference already queued
     * in dataList is not overwritten by the next frame.
     */
    private byte[] mirrorData;
    byte[] pps;
    byte[] sps;
    /**
     * Merged SPS and PPS bytes, built once the output format is known and sent ahead of any frame.
     */
    private byte[] headData;



    private SendThread sendThread;

    @Override
    public void run() {
        try {
            sendThreadBoolean = true;
          if(dataList != null) {
            dataList = new LinkedList<>();
          }
            if(sendThread == null) {
                sendThread = new SendThread();
                sendThread.start();
            }else{
                sendThread.start();
            }

            try {
                // The encoder must exist before the virtual display, because its input surface is
                // the display's target.
                prepareEncoder();
                mMuxer = new MediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                // IFThread starts right after the encoder is running, so its first request lands
                // about ifInterval seconds into the stream.
                if(isIF){
                    startIF();
                }
            } catch (IOException e) {
                // The finally block below still releases whatever was created before the failure.
                throw new RuntimeException(e);
            }
            try {
                // With the encoder surface as target, every frame the projection renders into this
                // display becomes encoder input without any copying in this class.
                mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG + "-display",
                        mWidth, mHeight, mDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                        mSurface, null, null);
                Log.i(TAG, "created virtual display: " + mVirtualDisplay);
                recordVirtualDisplay();
            }catch (Exception e){
                Log.i(TAG, "created virtual display Exception: " + e.toString());
            }
        } finally {
			Log.i(TAG,"run finally !!!");
            release();
        }
    }

    long datalong;
    long templong;

    private long recordTime = 0;
    private int countI = 0;
    private int count = 0;
    /**
     * Drains at most one output buffer per frame interval: with mFrameRate 30 the interval is
     * 1000/30 = 33 ms, and a pass that comes sooner sleeps 5 ms and retries. recordTime is updated
     * after every dequeue, even one that returned nothing, so each result uses up an interval.
     */
    private void recordVirtualDisplay() {
        long tempTime;
        int pollIntervalMs = 1000/mFrameRate;
        Log.i(TAG,"interval="+pollIntervalMs);
        while (!mQuit.get()) {
            tempTime = System.currentTimeMillis();
            if(tempTime-recordTime < pollIntervalMs){
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            if(h264UICallBack != null) {
                h264UICallBack.countIndex("countIndex: " + ++countI + "    index: " + index);
            }
            // INFO_OUTPUT_FORMAT_CHANGED arrives before the first output buffer; that is where the
            // track is added and SPS/PPS are sent. Other negative codes fall through with no action.
            if(index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
                resetOutputFormat();
            }else{
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    try {
                        // wait 10ms
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                }else if (index >= 0) {
                    // Output before the format change would have no muxer track, so it is treated
                    // as a fatal state error.
                    if (!mMuxerStarted) {
                        throw new IllegalStateException("MediaMuxer dose not call addTrack(format) ");
                    }
                    encodeToVideoTrack(index);
                    // Released only after encodeToVideoTrack copied the bytes, since the codec
                    // reuses the buffer once it is returned.
                    mEncoder.releaseOutputBuffer(index, false);
                }
            }
            recordTime = tempTime;
        }
    }


    private void encodeToVideoTrack(int index) {
        ByteBuffer encodedData = mEncoder.getOutputBuffer(index);

        // Config buffers carry SPS/PPS, which addSpsPps already sent from the output format;
        // zeroing size makes the next check drop them, so they are neither muxed nor queued a
        // second time.
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
            mBufferInfo.size = 0;
        }
        if ( mBufferInfo.size == 0) {
            Log.d(TAG, "info.size == 0, drop it.");
            encodedData = null;
        }

        if (encodedData != null) {
            // Narrows the buffer to its valid bytes; offset 0 and size 4096 give position 0 and
            // limit 4096, and the copy below takes exactly those bytes.
            encodedData.position(mBufferInfo.offset);
            encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
            if(isSave) {
                mMuxer.writeSampleData(mVideoTrackIndex, encodedData, mBufferInfo);
            }
            mirrorData = new byte[mBufferInfo.size];
            encodedData.get(mirrorData, 0, mirrorData.length);
            if(h264UICallBack != null) {
                h264UICallBack.encode("编码：" + encode++);
            }
            // Frames are added at the head and SendThread takes from the tail, so they leave in
            // encode order; notify wakes the send thread if it is in its 5 ms wait.
            synchronized (dataList) {
                if(dataList != null) {
                    dataList.addFirst(mirrorData);
                    dataList.notify();
                }
            }
        }
    }

    /**
     * Two lowercase hex digits for one byte, masked to 0..255 first: 0x0A gives "a", padded to
     * "0a", and -1 gives 255, "ff".
     */
    private static String byteToHexString(byte src) {
        StringBuilder stringBuilder = new StringBuilder("");
        int v = 0xFF & src;
        String hv = Integer.toHexString(v);
        if (hv.length() < 2) {
            stringBuilder.append(0);
        }
        stringBuilder.append(hv);
        return stringBuilder.toString();
    }

    /**
     * Inspects only the byte at index 4 of the last frame, and only when the frame is longer than
     * 5 bytes.
     */
    private boolean isIFrame(){
        boolean isIFrame = false;
        if((mirrorData != null)  && (mirrorData.length>5)) {
            if ((mirrorData[4] == 101) || (mirrorData[4] == 37)){
                isIFrame = true;
            }
        }
        return isIFrame;
    }

    private IFThread ifThread;
    /**
     * Starts at most one IFThread; stopIF clears the field, so a later call can start a new one.
     */
    private void startIF(){
        if(ifThread == null){
            ifThread = new IFThread();
            ifThread.start();
        }
    }
    private void stopIF(){
       try {
           if (ifThread != null) {
               // halt alone would only be seen after the current sleep; the interrupt cuts the
               // sleep short, and the catch in IFThread.run ends the loop.
               ifThread.halt();
               ifThread.interrupt();
               ifThread = null;
           }
       }catch (Exception e){

       }
    }

    /**
     * MediaMuxer accepts tracks only before start, so the track and the SPS/PPS header are handled
     * once here; a second format change throws.
     */
    private void resetOutputFormat() {
        if (mMuxerStarted) {
            throw new IllegalStateException("output format already changed!");
        }
        MediaFormat newFormat = mEncoder.getOutputFormat();
        mVideoTrackIndex = mMuxer.addTrack(newFormat);
        //添加sps pps 数据
        addSpsPps();

        mMuxer.start();
        mMuxerStarted = true;
    }


    private Context mContext;
    /**
     * Copies csd-0 and csd-1 in full by capacity and sends the merged bytes through
     * mirrorDataCallBack. This runs on the format change, before any output buffer is accepted, so
     * the receiver gets the header ahead of the first frame.
     */
    private void addSpsPps(){
        MediaFormat format = mEncoder.getOutputFormat();
        ByteBuffer spsb = format.getByteBuffer("csd-0");
        ByteBuffer ppsb = format.getByteBuffer("csd-1");
        if(spsb != null){
            sps = new byte[spsb.capacity()];
            spsb.get(sps,0,sps.length);
        }
        if(ppsb != null){
            pps = new byte[ppsb.capacity()];
            ppsb.get(pps);
        }
        headData = CommonByteUtil.mergeByteArray(sps,pps);
        if (mirrorDataCallBack != null) {
            mirrorDataCallBack.sendMirrorData(headData);
        }
    }

    /**
     * The surface color format means input comes from mSurface rather than queued buffers;
     * createInputSurface must sit between configure and start, as MediaCodec requires.
     */
    private void prepareEncoder() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        // Key frames come every mIframeInterval s; IFThread also requests extra sync frames early on.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIframeInterval);

        Log.i(TAG, "created video format: " + format);
        Log.i(TAG, "created video mFrameRate: " + mFrameRate);
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mSurface = mEncoder.createInputSurface();
        mEncoder.start();
    }



    /**
     * Called from run's finally whatever failed. IFThread is stopped first, then the send loop
     * flag cleared, and the encoder is stopped before its display and surface are released.
     * MediaMuxer.stop throws if the muxer was never started; the inner finally still releases it
     * and the outer catch logs the exception.
     */
    private void release() {
        stopIF();
        try {
            sendThreadBoolean = false;
            if (mEncoder != null) {
                mEncoder.stop();
                mEncoder.release();
                mEncoder = null;
            }
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
            }
            if (mSurface != null) {
                mSurface.release();
            }

            if (mMuxer != null) {
                try {
                    mMuxer.stop();
                } finally {
                    mMuxer.release();
                    mMuxer = null;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Starts a service in this app's own package by action, passing Landscape as the orientation
     * extra; stopHorizontal builds the same intent with Portrait and stops that service.
     */
    public void startHorizontal(){
        Intent intent = new Intent();
        intent.setAction("com.draritix.net.screenservice");
        intent.putExtra("orientation", "Landscape");
        intent.setPackage(mContext.getPackageName());
        mContext.startService(intent);
    }
    public void stopHorizontal(){
        Intent intent = new Intent();
        intent.setAction("com.draritix.net.screenservice");
        intent.putExtra("orientation", "Portrait");
        intent.setPackage(mContext.getPackageName());
        mContext.stopService(intent);
    }



    /**
     * 发送数据
     */
    class SendThread extends Thread{
        @SuppressLint("HandlerLeak")
        @Override
        public void run() {
            byte[] tempBuf;
            while (sendThreadBoolean) {
                synchronized (dataList) {
                    if (dataList != null && dataList.size()>0) {
                        //condition1 senddata
                        try {
                           tempBuf = dataList.removeLast();
                           if (mirrorDataCallBack != null && tempBuf != null) {
                               mirrorDataCallBack.sendMirrorData(tempBuf);
                               if(h264UICallBack != null){
                                   h264UICallBack.send("发送："+send++);
                               }
                           }
                       }catch (Exception e){
                           e.printStackTrace();
                       }
                    } else {
                        try {
                            if(dataList != null) {
							    dataList.wait(5);
						    }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    class IFThread extends Thread{
        private int count = 0;
        private Boolean isHalted = false;
        /**
         * Requests an immediate sync frame on API 23 and later only. After the fourth request
         * count passes 3 and the thread halts, so with ifInterval 3 requests come at about 3, 6, 9
         * and 12 s. On older versions nothing is sent and the thread keeps sleeping until stopIF.
         */
        private void setIF(){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                if(mEncoder != null){
                    Bundle params = new Bundle();
                    params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                    mEncoder.setParameters(params);
                    if(++count > 3){
                        halt();
                    }
                }
            }
        }
        public void halt(){
            isHalted = true;
        }
        @Override
        public void run() {
            while (true) {
                if(isHalted) break;
                try {
                    // ifInterval is in seconds; 3 gives a 3000 ms sleep.
                    Thread.sleep(ifInterval * 1000);
                    setIF();
                } catch (InterruptedException e) {
                    isHalted = true;
                    count = 0;
                    break;
                }
            }
            count = 0;
        }
    }
}
