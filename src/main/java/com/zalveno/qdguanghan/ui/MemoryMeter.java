/*
 * A MeterView that holds a Memory reader and a tick counter for MemoryMeterTask to update;
 * startAnimation calls memory.load with the view's context.
 */
package com.zalveno.qdguanghan.ui;

import com.zalveno.appbase.os.Memory;

public class MemoryMeter extends MeterView{
    long tickCount;
    Memory memory;

    public MemoryMeter(android.content.Context context) {
        super(context);
    }

    public MemoryMeter(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation(){
        memory.load(getContext(), null);
    }

}
