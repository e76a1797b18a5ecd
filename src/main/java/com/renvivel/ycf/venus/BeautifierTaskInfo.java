/*
 * Carries one beautifier render task's option flags and result-buffer type, fixed when
 * BeautifierTaskInfoBuilder builds it. It also holds two values set later from inside the package:
 * the image buffer wrapper set through setViewEngine and the Boolean outcome set through
 * setResult. Callers chain builder(), then the enable methods they need, then build().
 */
package com.renvivel.ycf.venus;

import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;

@SuppressWarnings("unused")
public final class BeautifierTaskInfo {
    final long startTime = StatusManager.getInstance().getCurrentImageId();
    private final boolean optionB;
    private final boolean optionC;
    private final boolean optionD;
    private final boolean optionE;
    private final ResultBufferType resultBufferType;
    private final boolean optionF;
    /**
     * Null until setViewEngine is called; getViewEngine returns whatever was set last.
     */
    private ImageBufferWrapper viewEngine;
    private Boolean result;

    /**
     * The info's flags take the builder's flags under other letters: optionB from optionA, optionC
     * from optionB, optionD from optionD, optionE from optionF and optionF from optionH. For
     * example, enableA() makes getOptionB() true, and enableF() makes isOptionE() true.
     */
    private BeautifierTaskInfo(BeautifierTaskInfoBuilder builder) {
        optionB = builder.optionA;
        optionC = builder.optionB;
        optionD = builder.optionD;
        optionE = builder.optionF;
        resultBufferType = builder.resultBufferType;
        optionF = builder.optionH;
    }

    public static BeautifierTaskInfoBuilder builder() {
        return new BeautifierTaskInfoBuilder();
    }

    public ImageBufferWrapper getViewEngine() {
        return this.viewEngine;
    }

    ResultBufferType getResultBufferType() {
        return resultBufferType;
    }

    boolean isOptionE() {
        return optionE;
    }

    boolean isOptionD() {
        return optionD;
    }

    void setViewEngine(ImageBufferWrapper viewEngine) {
        this.viewEngine = viewEngine;
    }

    @Deprecated
    public boolean getOptionC() {
        return optionC;
    }

    public boolean getOptionB() {
        return optionB;
    }

    boolean isOptionF() {
        return optionF;
    }

    void setOptionG(boolean isAR) {
        // no-op
    }

    /**
     * The render task's outcome (true when the engine rendered), set before the info is handed
     * to the listeners.
     */
    void setResult(Boolean result) {
        this.result = result;
    }

    public enum ResultBufferType {
        VENUS,
        ACCESSORY
    }

    public static final class BeautifierTaskInfoBuilder {
        private boolean optionA;
        private boolean optionB;
        private boolean optionC;
        private boolean optionD;
        private boolean optionE = true;
        private boolean optionF;
        private boolean optionG = true;
        private boolean optionH;
        /**
         * Starts as ACCESSORY, and the builder has no method that changes it.
         */
        private BeautifierTaskInfo.ResultBufferType resultBufferType = ResultBufferType.ACCESSORY;

        /**
         * Each enable method only sets its flag to true and returns the same builder, so calls can
         * be chained and repeated without effect.
         */
        public BeautifierTaskInfoBuilder enableF() {
            this.optionF = true;
            return this;
        }

        public BeautifierTaskInfo build() {
            return new BeautifierTaskInfo(this);
        }

        public BeautifierTaskInfoBuilder enableB() {
            this.optionB = true;
            return this;
        }

        public BeautifierTaskInfoBuilder enableC() {
            this.optionC = true;
            return this;
        }

        public BeautifierTaskInfoBuilder enableD() {
            this.optionD = true;
            return this;
        }

        public BeautifierTaskInfoBuilder enableA() {
            this.optionA = true;
            return this;
        }
    }
}
