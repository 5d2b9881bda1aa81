/*
 * Timer task that hands the work to the meter's UI thread via post, sets the meter to the
 * percentage of memory in use, and calls the meter's startAnimation on every twentieth run.
 */
package com.zalveno.qdguanghan.ui;

import com.zalveno.appbase.os.Memory;

import java.util.TimerTask;

class MemoryMeterTask extends TimerTask {
    MemoryMeter meter;

    @Override
    public void run() {
        meter.post(new Runnable() {
            @Override
            public void run() {
                long Memtotal = meter.memory.get(Memory.Type.MemTotal);
                long MemFree = meter.memory.get(Memory.Type.MemFree);
                long Cached = meter.memory.get(Memory.Type.Cached);
                long Buffers = meter.memory.get(Memory.Type.Buffers);
                // Free, cached and buffer memory are all excluded: total 2000000, free 500000,
                // cached 300000 and buffers 200000 give used 1000000, or 50.0%.
                long Used = (Memtotal-(MemFree+Cached+Buffers));
                float percent = Used/(float)Memtotal*100.0f;
                meter.setValue(percent);
                // The counter is incremented before the test, so the first load happens on the
                // 20th run, not the first.
                ++meter.tickCount;
                //没有必要经常执行，每 20 次执行一次
                if( 0==meter.tickCount%20)
                    meter.startAnimation();
            }
        });
    }
}
