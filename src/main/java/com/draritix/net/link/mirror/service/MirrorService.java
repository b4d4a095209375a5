/*
 * Opens a SubAppSocket when the service is created, waits for a peer, and forwards encoded mirror
 * data to it with a length header on each payload. The SubAppListener callbacks swap the held
 * socket on connect and clear it on disconnect, so send drops data while no socket is held.
 * Clients bind through MyBinder to get the service instance, which can be handed to ScreenRecorder
 * as its MirrorDataInterface. onDestroy closes the server socket.
 */
package com.draritix.net.link.mirror.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.draritix.net.link.constant.Constant;
import com.draritix.net.link.interfaces.SubAppListener;
import com.draritix.net.link.mirror.intertfaces.MirrorDataInterface;
import com.draritix.net.link.socket.SubAppSocket;
import com.draritix.net.link.util.CommonByteUtil;
import com.draritix.net.link.util.LogUtil;

public class MirrorService extends Service implements MirrorDataInterface,SubAppListener{
    public MirrorService() {
    }
    private SubAppSocket subAppSocket;
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i( "on Create");
        // The listener passed is this service, so receive, connected and disconnect below are
        // driven by this socket.
        subAppSocket = new SubAppSocket(Constant.MIRRORKEY,23748,this);
        if(subAppSocket != null) {
            subAppSocket.acceptSocket();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public void onDestroy() {
        LogUtil.i( "on onDestroy");
        exit();
        super.onDestroy();
    }

    private synchronized void exit(){
        try {
            if(subAppSocket != null) {
                subAppSocket.closeServerSocket();
            }
        }catch (Exception e){
        }
    }

    public class MyBinder extends Binder {
        public MirrorService getService(){
            return MirrorService.this;
        }
    }

    @Override
    public void sendMirrorData(byte[] mirrorData) {
        if(mirrorData != null) {
            int length = mirrorData.length;
            byte[] head = new byte[4];
            CommonByteUtil.writeInt(head, 0, length);
            byte[] packet = CommonByteUtil.mergeByteArray(head, mirrorData);
            send(packet);
        }
    }

    @Override
    public void receive(String message) {
        LogUtil.i(message);
    }

    @Override
    public void connected(SubAppSocket socket) {
        this.subAppSocket = socket;
    }

    @Override
    public void disconnect(String message) {
        LogUtil.i(message);
        // After this, sends are dropped until connected supplies a new socket.
        subAppSocket = null;
    }

    private void send(byte[] data){
        if(subAppSocket != null) {
            subAppSocket.sendBytes(data);
        }
    }

}
