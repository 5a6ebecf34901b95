package co.pridalor.irl.modules;

import android.os.Handler;

import co.pridalor.irl.interfaces.CodeBlock;

public class DelayedExecuter {

    private Handler mHandler;
    private Runnable mRunnable;
    private CodeBlock mCodeBlock;

    /**
     * new Handler() binds to the constructing thread's looper, so that thread must have one, and
     * the block runs there.
     */
    public DelayedExecuter(CodeBlock codeBlock) {
        mCodeBlock = codeBlock;
        mHandler = new Handler();
        mRunnable = new Runnable() {
            public void run() { mCodeBlock.run(""); }
        };
    }

    /**
     * Debounce. Each call cancels the pending run, so only the last call within the delay fires.
     */
    public void executeDelayed(long delayInMsec) {
        mHandler.removeCallbacks(mRunnable);
        // delayInMsec before running the runnable
        mHandler.postDelayed(mRunnable, delayInMsec);
    }
}
