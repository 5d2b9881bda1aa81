package com.zalveno.qdguanghan.ui;

import com.zalveno.appbase.os.Memory;

/**
 * The memory field must be set before startAnimation is called.
 */
public class MemoryMeter extends MeterView{
    long tickCount;
    Memory memory;

    public void startAnimation(){
        memory.load(getContext(), null);
    }

}
