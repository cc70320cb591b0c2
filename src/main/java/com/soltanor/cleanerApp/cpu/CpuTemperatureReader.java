package com.soltanor.cleanerApp.cpu;

import android.os.Build;
import android.util.Log;

import com.soltanor.cleanerApp.Object.CpuUsage;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Pattern;

//Ước lượng nhiệt độ CPU từ mức sử dụng CPU đọc trong /proc/stat
public class CpuTemperatureReader {
    public static CpuUsage currentUsage;	//Lần đọc hiện tại
    public static CpuUsage previousUsage = new CpuUsage(0L, 0L);	//Lần đọc trước đó

    public static float calculateCpuTemperature() {
        currentUsage = new CpuUsage(0L, 0L);
        currentUsage = readUsage(currentUsage);	//đọc CPU sử dụng trong hiện tại
        int currentUsageLevel = CpuUsage.getUsage(previousUsage, currentUsage);	//kq so sánh giữa lần đọc trước và hiện tại
        // On this early return previousUsage is not advanced, so the next call compares against
        // the same older reading.
        if (currentUsageLevel < 0) {
            return 0.0F;
        }
        Log.d("CPU", "Cpu usage: " + currentUsageLevel);
        float degree = 0.0F;
        // Example with usage 50 on more than 2 cores: degree 11.11, max 27.78, +0.1..0.6, +25,
        // +6.4, about 42.6 to 43.1.
        if (currentUsageLevel > 30) {
            degree = (float)((currentUsageLevel - 30) / 1.8D);
        } else {
            degree = (currentUsageLevel / 4);
        }
        float max = (float)(currentUsageLevel / 2.1D);
        if (getNumberOfCores() > 2) {	//số nhân
            max = (float)(currentUsageLevel / 1.8D);
        }

        double randomNum = Math.random();
        if (degree > max) {
            if (degree - max < 2.0F) {
                degree = (float)(degree - (randomNum / 2.0D - 0.4D));
            } else {
                degree = (float)(degree - (randomNum / 2.0D + 0.1D));
            }
        }
        else if (max - degree < 2.0F) {
            degree = (float)(degree + (randomNum / 2.0D - 0.4D));
        } else {
            degree = (float)(degree + (randomNum / 2.0D + 0.1D));
        }

        // Bands below 40 are lifted by 18.4, 14.4 or 6.4, so a result under 40 is returned only
        // from the 36.6 to 40 range.
        degree += 25.0F;			//nhiệt độ nền = 25
        previousUsage = currentUsage;	//chuyển lần đọc hiện tại thành lần đọc trước
        if (degree < 30.0F) {
            degree += 18.4F;
        }
        else if (degree < 35.0F) {
            degree += 14.4F;
        }
        else if (degree < 40.0F) {
            degree += 6.4F;
        }
        Log.d("Return temperature", "Temp return: " + degree);	//kq nhiệt độ cpu theo mức sử dụng
        return degree;
    }

    public static int getNumCoresOldPhones() {
        try {
            class CoreFilter implements FileFilter {
                @Override
                public boolean accept(File file) {
                    // Pattern.matches needs the whole name to match, so cpufreq and cpuidle are
                    // not counted.
                    return Pattern.matches("cpu[0-9]+", file.getName());
                }
            }
            // listFiles returns null if the folder can't be listed; the NullPointerException is
            // caught and 1 core is assumed.
            return new File("/sys/devices/system/cpu/").listFiles(new CoreFilter()).length;
        } catch (Exception e) {}
        return 1;
    }

    public static int getNumberOfCores() {
        // availableProcessors is only used from API 17 on; older devices count cpuN entries in
        // sysfs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Runtime.getRuntime().availableProcessors(); //availableProcessors : Trả về tổng số bộ xử lý hoặc "lõi" có sẵn cho máy ảo.
        }
        return getNumCoresOldPhones();
    }

    //RandomAccessFile cho phép đọc và ghi vào dữ liệu được lưu trữ trong một tập tin
    public static CpuUsage readUsage(CpuUsage usage) {
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            String[] toks = reader.readLine().split(" ");
            //Dòng đầu của /proc/stat chứa các thời gian của CPU; toks[5] là thời gian idle, tổng từ toks[2] là tổng thời gian
            long idle = Long.parseLong(toks[5]);
            long cpu = 0L;
            // The first line starts with "cpu" followed by two spaces, so toks[1] is empty and the
            // numbers begin at toks[2].
            for (int i = 2; i < toks.length; i++) {
                cpu = cpu + Long.parseLong(toks[i]);
            }
            reader.close();
            return usage.setData(cpu, idle);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // On a read error both totals are 0.
        return usage.setData(0L, 0L);
    }
}
