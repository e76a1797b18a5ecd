/*
 * Runs GPU image filtering on one dedicated worker thread, which creates and owns the off-screen
 * EGL buffer and renderer so that GL work happens on that thread. Public methods wrap each request
 * in an ExportCommand, put it on a shared queue, and block in waitCommandHandled. They stay
 * blocked until the worker, synchronised on the ExportThread object as the monitor, handles the
 * command and notifies back. Commands are handled one at a time in arrival order. init must come
 * first because it starts the thread; after uninit the thread reference is cleared, so further
 * requests return without doing anything.
 */
package com.renvivel.ycf.kernelctrl.gpuimage;

import android.graphics.Bitmap;

import com.torletro.clgpuimage.GlFilter;
import com.torletro.clgpuimage.PixelBuffer;
import com.torletro.clgpuimage.GPUImageRenderer;
import com.pf.common.utility.Log;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGL10;

public class GPUImageExporter {

    /**
     * A queued request. Only Initial reads both filter and bitmap, and SetFilter reads filter; the
     * other types pass null.
     */
    private class ExportCommand
    {
        public ExporterCommandType type;
        public GlFilter filter;
        public Bitmap bitmap;
        public ExportCommand(ExporterCommandType type, GlFilter filter, Bitmap bitmap) {
            this.type = type;
            this.filter = filter;
            this.bitmap = bitmap;
        }
    }

    /**
     * These are created and changed by the worker thread. They are null before init and after
     * release.
     */
    private GPUImageRenderer renderer = null;
    private PixelBuffer eglCore = null;
    private GlFilter filter = null;

    private ExportThread exportThread = null;
    /**
     * Callers add to this queue while the worker peeks and polls it. The head stays in place while
     * it is handled and is removed afterwards.
     */
    private Queue<ExportCommand> commandQueue;

    /**
     * Written by the worker on GetBitmap and read by the caller once the handshake completes.
     */
    private Bitmap resultBitmap = null;

    public GPUImageExporter()
    {
        //will be initialize when Init
        exportThread = null;
        // The worker itself is created in init. The queue is concurrent because different threads
        // touch it.
        commandQueue = new ConcurrentLinkedQueue<ExportCommand>();
        commandQueue.clear();
    }

    /**
     * Worker loop that holds its own monitor throughout each pass. wait() is the only point where
     * it releases the monitor, and that is what lets a caller enter waitCommandHandled.
     */
    private class ExportThread extends Thread
    {
        GPUImageExporter exporter = null;
        boolean stopped = false;
        /**
         * Set just before the worker's first wait. addCommand polls it to learn that the thread is
         * ready.
         */
        boolean waiting = false;

        public ExportThread(GPUImageExporter exporterObj)
        {
            exporter = exporterObj;
        }

        public boolean  isWaiting() {
            synchronized (this){
                return waiting;
            }
        }

        @Override
        public void run()
        {
            Log.v("BC_LOG", "Run start");
            while(!stopped){
                Log.v("BC_LOG", "While loop begin");
                synchronized (this) {
                    if(commandQueue.size() > 0) {
                        Log.v("BC_LOG", "[HolderThread] The queue is not empty");
                    }
                    else {
                        try {
                            Log.v("BC_LOG", "[HolderThread] wait begin");
                            waiting = true;
                            this.wait();
                            Log.v("BC_LOG", "[HolderThread] wait end");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        //Woken up with an empty queue: release the waiter and wait again.
                        if (commandQueue.size() == 0) {
                            Log.v("BC_LOG", "[HolderThread] size == 0");
                            this.notify();
                            continue;
                        }
                    }

                    Log.v("BC_LOG", "[HolderThread] GetCommandToExporter enter");
                    ExportCommand command = GetCommandToExporter();
                    Log.v("BC_LOG", "[HolderThread] GetCommandToExporter leave :" + command.type);

                    // Builds the EGL buffer and renderer on this thread and draws the first frame,
                    // so later Update and GetBitmap commands find them in place.
                    if(command.type == ExporterCommandType.Initial) {
                        Log.v("BC_LOG", "[HolderThread] ExporterCommandType.Initial enter");
                        exporter.initBySameThread(command.bitmap, command.filter);
                        exporter.updateBySameThread();
                        RemoveCommand();
                        this.notify();
                        Log.v("BC_LOG", "[HolderThread] ExporterCommandType.Initial leave");
                    }
                    else if(command.type == ExporterCommandType.UnInitial) {
                        exporter.release();
                        RemoveCommand();
                        this.notify();
                        break;
                    }
                    else if(command.type == ExporterCommandType.Update) {
                        Log.v("BC_LOG", "[HolderThread][Update] ExporterCommandType.Update enter");
                        exporter.updateBySameThread();
                        RemoveCommand();
                        this.notify();
                        Log.v("BC_LOG", "[HolderThread][Update] ExporterCommandType.Update leave");
                    }
                    else if(command.type == ExporterCommandType.SetFilter) {
                        exporter.setFilterInternal(command.filter);
                        RemoveCommand();
                        this.notify();
                    }
                    else if(command.type == ExporterCommandType.GetBitmap) {
                        exporter.readResultBitmap();
                        RemoveCommand();
                        this.notify();
                    }
                    else {
                        Log.v("BC_LOG", "[HolderThread] Unhandle type : "+ command.type);
                        this.notify();
                    }
                }
                Log.v("BC_LOG", "While end");
            }

            if(stopped){
                exporter.release();
            }

        }
    }

    /**
     * Sleeps 50 ms at least once, then keeps polling until the worker has reached its first wait,
     * so no command is queued before the thread runs. When exportThread is null, either never
     * initialised or already released, the command is dropped.
     */
    public void addCommand(ExportCommand command)
    {
        //Wait for thread.
        do{
            try {
                Log.v("BC_LOG", "[GPUImageExporter] The thread is not alive, wait 50ms begin");
                Thread.sleep(50);
                Log.v("BC_LOG", "[GPUImageExporter] The thread is not alive, wait 50ms end");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if(null == exportThread) break;
        }while(exportThread != null && !exportThread.isWaiting());

        if(null == exportThread){
            return;
        }

        synchronized (exportThread) {
            Log.v("BC_LOG", "[AddCommandToExporter] enter :" + command.type);
            commandQueue.add(command);
            Log.v("BC_LOG", "[AddCommandToExporter] leave :" + command.type);
        }
    }

    /**
     * Peeks without removing, so the command stays at the head until RemoveCommand runs after it
     * is handled.
     */
    public ExportCommand GetCommandToExporter()
    {
        return commandQueue.peek();
    }

    /**
     * Blocks until the worker has read the buffer. After uninit the command is dropped, and the
     * previously read bitmap, or null, is returned.
     */
    public Bitmap getResultBitmap() {
        addCommand(new ExportCommand(ExporterCommandType.GetBitmap, null, null));

        waitCommandHandled();

        return resultBitmap;
    }

    //Called by ExportThread to drop a handled command.
    public void RemoveCommand()
    {
        commandQueue.poll();
    }

    /**
     * Starts a fresh worker and blocks until it has built the GL objects at the bitmap's size and
     * drawn one frame. The filter is not stored in the filter field, so getFilter returns null
     * until setFilter is called.
     */
    public void init(Bitmap bitmap, GlFilter filter)
    {
        Log.v("BC_LOG", "[GPUImageExporter] Init enter");

        //Create the thread and pass this exporter to it.
        exportThread = new ExportThread(this);
        Log.v("BC_LOG", "[GPUImageExporter] Init start thread enter");
        exportThread.start();
        Log.v("BC_LOG", "[GPUImageExporter] Init start thread leave");

        Log.v("BC_LOG", "[GPUImageExporter] The thread is alive.");
        addCommand(new ExportCommand(ExporterCommandType.Initial, filter, bitmap));
        waitCommandHandled();

        Log.v("BC_LOG", "[GPUImageExporter] Init leave");
    }

    //should call within the same thread
    public void initBySameThread(Bitmap bitmap, GlFilter filter)
    {
        Log.v("BC_LOG", "[InitBySameThread] enter");
        eglCore = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight(), EGL10.EGL_NO_CONTEXT);
        renderer = new GPUImageRenderer(filter);
        renderer.setImage(bitmap, true);
        eglCore.setRenderer(renderer);
        Log.v("BC_LOG", "[InitBySameThread] Leave");
    }

    public void setFilter(GlFilter filter)
    {
        addCommand(new ExportCommand(ExporterCommandType.SetFilter, filter, null));
        waitCommandHandled();
    }

    /**
     * Does nothing before init, when no renderer exists, and the field then keeps its old value.
     */
    public void setFilterInternal(GlFilter filter) {
        if(renderer != null) {
            renderer.setFilter(filter);
            this.filter = filter;
        }
    }

    /**
     * Runs on the calling thread instead of through the queue. It has effect only after init has
     * created the renderer.
     */
    public void setFrameListener(GPUImageRenderer.RenderListener listener) {
        if(renderer != null) {
            renderer.setRenderListener(listener);
        }
    }

    public void uninit()
    {
        // Returns at once if init never ran or if release has already cleared the thread.
        if(exportThread == null) return;

        addCommand(new ExportCommand(ExporterCommandType.UnInitial, null, null));
        waitCommandHandled();
    }

    /**
     * Runs on the worker through UnInitial, so GL objects are freed on the thread that created
     * them. The order is output texture, pending renderer tasks, surface texture, then the EGL
     * buffer. Clearing exportThread makes later addCommand and waitCommandHandled calls return at
     * once.
     */
    public void release() {
        if (renderer != null) {
            renderer.deleteOutputTexture();
            renderer.runPendingTasks();
            renderer.releaseSurfaceTexture();
            renderer = null;
        }
        if (eglCore != null) {
            eglCore.destroy();
            eglCore = null;
        }

        exportThread = null;
    }

    public void update()
    {
        Log.v("BC_LOG", "[GPUImageExporter][Update] enter");
        addCommand(new ExportCommand(ExporterCommandType.Update, null, null));
        waitCommandHandled();
        Log.v("BC_LOG", "[GPUImageExporter][Update] leave");
    }

    /**
     * Worker only. It needs initBySameThread to have created eglCore first; otherwise it throws
     * NullPointerException.
     */
    public void updateBySameThread() {
        Log.v("BC_LOG", "[GPUImageExporter][UpdateBySameThread] enter");
        eglCore.drawFrame();
        Log.v("BC_LOG", "[GPUImageExporter][UpdateBySameThread] leave");
    }

    /**
     * A caller can enter this monitor only while the worker sits in wait(). notify wakes the
     * worker, but the worker cannot proceed until this thread's wait() releases the monitor. The
     * worker then handles the head command, and its notify returns control here. An interrupt ends
     * the wait early with only a log entry.
     */
    public void waitCommandHandled()
    {
        Log.v("BC_LOG", "[WaitCommandHandleFinish] enter");
        if(exportThread == null){
            return;
        }

        synchronized (exportThread)
        {
            try
            {
                Log.v("BC_LOG", "[WaitCommandHandleFinish] notify begin");
                exportThread.notify();
                Log.v("BC_LOG", "[WaitCommandHandleFinish] notify end");
                Log.v("BC_LOG", "[WaitCommandHandleFinish] wait begin ");
                exportThread.wait();
                Log.v("BC_LOG", "[WaitCommandHandleFinish] wait end ");
            }
            catch (InterruptedException e)
            {
                Log.i("BC_LOG", "[WaitCommandHandleFinish] exception :" + e.toString());
                e.printStackTrace();
            }
        }
        Log.v("BC_LOG", "[WaitCommandHandleFinish] leave");
    }

    public void readResultBitmap(){
        // Worker only: reads pixels from the EGL buffer on the thread that owns it.
        resultBitmap = eglCore.getBitmap();
    }

    public GlFilter getFilter() {
        return filter;
    }

    /**
     * Initial and UnInitial bracket the worker's life. The other three commands need Initial to
     * have run first.
     */
    public enum ExporterCommandType{
        Initial,
        UnInitial,
        SetFilter,
        Update,
        GetBitmap
    }
}
