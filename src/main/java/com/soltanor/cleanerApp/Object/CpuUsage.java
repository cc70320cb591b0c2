package com.soltanor.cleanerApp.Object;

/**
 * One reading of /proc/stat's first line: the CPU's total time and its idle time, in ticks.
 */
public class CpuUsage {
    private long cpu;
    private long idle;

    public CpuUsage(long cpu, long idle) {
        this.cpu = cpu;
        this.idle = idle;
    }

    /**
     * Returns the same object so that a reading can be reused. If previous and current are one
     * object, getUsage sees no elapsed time and returns -1.
     */
    public CpuUsage setData(long cpu, long idle) {
        this.cpu = cpu;
        this.idle = idle;
        return this;
    }

    /**
     * The busy percent between two readings, or -1 when no time passed between them (or the
     * current one could not be read), so they can't be compared.
     */
    public static int getUsage(CpuUsage previous, CpuUsage current) {
        long total = current.cpu - previous.cpu;
        if (total <= 0) {
            return -1;
        }
        // For example, previous cpu 1000 and idle 800, current cpu 1200 and idle 950: total 200,
        // busy 200 - 150 = 50, giving 25 percent.
        long busy = total - (current.idle - previous.idle);
        return (int) (busy * 100 / total);
    }
}
