/*
 * Started service that periodically hands unsent scans to ManagerPresenca. onCreate schedules a
 * Timer that fires at once and then every sincTime milliseconds. Each tick is posted to the main
 * thread through the Handler, which starts a worker thread that runs the query under a lock on
 * MainService.class.
 */
package com.fentario.ixeventos;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class MainService extends Service {
    MainControl mainControl = new MainControl();
    Context mContext = this;
    /**
     * Created on the thread that builds the service, the main thread, so SincLogs starts there.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer = null;

    @Override
    public void onCreate() {
        // A fresh instance always has a null timer here, so a new one is made.
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mTimer = new Timer();
        }
        long sincTime = mainControl.sincTime(mContext);
        // A delay of 0 sends at once. With the default 60000 it repeats every minute, counted from
        // the schedule rather than from the end of each run.
        mTimer.scheduleAtFixedRate(new FentaRioSincLogs(), 0, sincTime);
    }

    public class FentaRioSincLogs extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SincLogs(mContext);
                }
            });
        }
    }

    public void SincLogs(final Context context) {
        // Newest scans come first.
        final String valorSql = "select data,url from presenca where resposta='Não' order by data desc";
        Log.d("EventoSincLogs", "Iniciando a sincronização dos logs com o Servidor");
        //NETWORK THREAD
        final ManagerPresenca managerPresenca = new ManagerPresenca();
        // Each tick starts a new thread. It waits for the previous send to finish, so it only reads
        // rows that are still unsent.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                    try {
                        synchronized (MainService.class) {
                            managerPresenca.ManagerService(context, valorSql);
                        }
                    } catch (Throwable ex) {
                        Log.e("EventoSincLogs", ex.getMessage());
                    }
            }
        });
        thread.start();
    }

    @Override
    public void onDestroy() {
        // Stops the ticks; threads already started still finish.
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; MainActivity starts it with startService.
        return null;
    }
}
