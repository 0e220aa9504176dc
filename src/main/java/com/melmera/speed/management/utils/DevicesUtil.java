/*
 * Ends the app's own process from inside it. It runs ps, finds the first output line that contains
 * the package name, takes that line's second whitespace-separated field and passes it to kill -15.
 * Any IOException is swallowed, so a failure is silent.
 */
package com.melmera.speed.management.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 *查看进程释放进程
 */
public class DevicesUtil {
    /**
     *
     * 杀死进程
     *
     */
    public  static  void killProcess(Context context) {
        String pkgName = context.getPackageName();
        try {
            Runtime runtime = Runtime.getRuntime();
            Process proc = runtime.exec("ps");
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(proc.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // A substring match, so the first line whose text contains the package name wins,
                // including a process whose name starts with it.
                if (line.contains(pkgName)) {
                    reader.close();
                    // 按空白取第二个字段（PID）
                    StringTokenizer st = new StringTokenizer(line);
                    int cnt = 0;
                    String pid = "";
                    while (st.hasMoreTokens()) {
                        cnt++;
                        pid = st.nextToken();
                        if (cnt == 2)
                            break;
                    }
                    // 发送 SIGTERM 终止进程
                    runtime.exec("kill -15 " + pid);
                    break;
                }
            }
        } catch (IOException e) {

        }
    }
}
