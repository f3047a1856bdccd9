/*
 * Builds display lists of running app processes, each with a memory size in bytes, an icon, a
 * label and a checked flag. The lists come from two sources: ActivityManager's running-process
 * list or the AndroidProcesses library. Both methods run the same steps: read each process's
 * private dirty memory, drop processes under 1 MB, strip any ":suffix" from the name, skip names
 * that match a fixed set of patterns, resolve the package's icon and label, and merge processes
 * that share a label by summing their memory.
 */
package com.zennovan.locker.Utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Debug.MemoryInfo;

import com.zennovan.locker.theme.views.model.ProcessInfo;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.List;

public class ProcessUtils {

	/**
	 * Lists running app processes using at least 1 MB, merged by app name.
	 */
	public static List<ProcessInfo> getRunningProcesses(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager packageManager = context.getPackageManager();
		List<ActivityManager.RunningAppProcessInfo> procList = activityManager
				.getRunningAppProcesses();
		ProcessInfo proc;
		ProcessInfo tempProc;
		List<ProcessInfo> procs = new ArrayList<ProcessInfo>();
		for (RunningAppProcessInfo info : procList) {
			proc = new ProcessInfo();
			String processName = info.processName;
			// Every entry starts checked.
			proc.setChecked(true);
			int pid = info.pid;
			MemoryInfo[] infos = activityManager
					.getProcessMemoryInfo(new int[] { pid });
			// getTotalPrivateDirty reports kilobytes, and multiplying by 1024L converts to bytes
			// in long arithmetic. For example, 2048 kB becomes 2,097,152 bytes, which passes the
			// 1,048,576-byte cut below.
			long memSize = infos[0].getTotalPrivateDirty() * 1024L;
			if (memSize < (1024 * 1024)) {
				continue;
			}
			proc.setMemSize(memSize);
			
			// A service process such as "com.x.app:remote" becomes "com.x.app", so it resolves to
			// its package and merges with the main process.
			if (processName.contains(":")){
				processName = processName.split(":")[0];
			}
			// Most checks match substrings, so any name containing "android", "launcher", "input",
			// "home" and the other fragments is excluded, not only exact package names. This app
			// is excluded by exact name.
			if (!processName.contains("com.android")&&
				!processName.contains("cm.security")&&
				!processName.contains("android")&&
				!processName.contains("launcher")&&
				!processName.contains("fotoable")&&
				!processName.contains("input")&&
				!processName.contains("home")&&
				!processName.equalsIgnoreCase("com.zennovan.locker")&&
				!processName.contains("com.wantu")&&
				!processName.contains("com.pipcamera")&&
				!processName.contains("cm.du.go.battery")&&
                !processName.equals("com.zennovan.locker")) // These processes are skipped
				{
				proc.setPackName(processName);
				PackageInfo packageInfo;
				try {
					packageInfo = packageManager
							.getPackageInfo(processName, 0);
					proc.setAppIcon(packageInfo.applicationInfo
							.loadIcon(packageManager));
					proc.setAppName(packageInfo.applicationInfo.loadLabel(
							packageManager).toString());
				} catch (NameNotFoundException e) {
					proc.setAppName(processName);
					continue;
				}
				// Entries are merged by label, not by package name. The first entry keeps its
				// package and icon and gains the memory of later ones; for example, 3 MB plus 2 MB
				// gives one 5 MB entry.
				if (procs != null && procs.size() > 0) {
					boolean merged = false;
					for (int i = 0; i < procs.size(); i++) {
						tempProc = procs.get(i);
						if (tempProc.getAppName().equals(proc.getAppName())) // same app already listed: just add its memory size
						{
							tempProc.setMemSize(tempProc.getMemSize() + memSize);
							merged = true;
							break;
						}
					}
					if (!merged) {
						procs.add(proc);
					}
				} else
					procs.add(proc);
			}
		}

		return procs;
	}

	/**
	 * This is a reference of getRunningProcesses, but using a third-party
	 * library
	 */
	public static List<ProcessInfo> getLibraryRunningProcesses(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager packageManager = context.getPackageManager();
		// Names and pids come from the AndroidProcesses library instead of ActivityManager; the
		// filtering, lookup and merging that follow match getRunningProcesses.
		List<AndroidAppProcess> procList = AndroidProcesses.getRunningAppProcesses();
		ProcessInfo proc;
		ProcessInfo tempProc;
		List<ProcessInfo> procs = new ArrayList<ProcessInfo>();
		for (AndroidAppProcess info : procList) {
			proc = new ProcessInfo();
			String processName = info.name;
			proc.setChecked(true);
			int pid = info.pid;
			MemoryInfo[] infos = activityManager
					.getProcessMemoryInfo(new int[] { pid });
			long memSize = infos[0].getTotalPrivateDirty();
			// memSize is already a long before this multiplication, so the kilobyte-to-byte
			// conversion cannot overflow int.
			memSize *= 1024;
			if (memSize < (1024 * 1024)) {
				continue;
			}
			proc.setMemSize(memSize);
			
			if (processName.contains(":")){
				processName = processName.split(":")[0];
			}
			
			if (!processName.contains("com.android")&&
					!processName.contains("cm.security")&&
					!processName.contains("android")&&
					!processName.contains("launcher")&&
					!processName.contains("fotoable")&&
					!processName.contains("input")&&
					!processName.contains("home")&&
					!processName.equalsIgnoreCase("com.zennovan.locker")&&
					!processName.contains("com.wantu")&&
					!processName.contains("com.pipcamera")&&
					!processName.contains("cm.du.go.battery") &&
                    !processName.equals("com.zennovan.locker")) // These processes are skipped
			{
				proc.setPackName(processName);
				try {
					// Reads the icon and label from getApplicationInfo directly instead of going
					// through getPackageInfo.
					ApplicationInfo ai = packageManager.getApplicationInfo(processName, 0);
					proc.setAppIcon(ai.loadIcon(packageManager));
					proc.setAppName(ai.loadLabel(
							packageManager).toString());
				} catch (NameNotFoundException e) {
					e.printStackTrace();
					proc.setAppName(processName);
					continue;
				}
				if (procs != null && procs.size() > 0) {
					boolean merged = false;
					for (int i = 0; i < procs.size(); i++) {
						tempProc = procs.get(i);
						if (tempProc.getAppName().equals(proc.getAppName())) // same app already listed: just add its memory size
						{
							tempProc.setMemSize(tempProc.getMemSize() + memSize);
							merged = true;
							break;
						}
					}
					if (!merged) {
						if (proc != null)
							procs.add(proc);
					}
				} else
					procs.add(proc);
			}
		}

		return procs;
	}
}
