/*
 * Manages one shared loading dialog, with a timed variant that closes it and notifies a listener
 * if nothing else closed it in time. Each public method packs its arguments into an AroundClosure
 * for MXAspectj: show, close and closeTimeoutLoading go to the JavaFX thread, and showTimeout goes
 * to a cached thread, where its body sleeps. Timeout detection shares state across threads:
 * closeCount counts closes, and timeoutThread records the sleeping thread so closeTimeoutLoading
 * can wake it early.
 */
package io.ixdenor.pc.extend.cashdesk.resident;

import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.MXAspectj;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.LoadingDialogController;

import java.lang.annotation.Annotation;

import javafx.application.Platform;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class LoadingDialog {
	private static LoadingDialogController loading;
	/**
	 * Thread now sleeping in showTimeoutBody, or null; volatile because it is written and read on
	 * different threads. Only the latest showTimeout is recorded here, so it is the only sleeper
	 * that closeTimeoutBody interrupts.
	 */
	private static volatile Thread timeoutThread;
	/**
	 * Raised by each close that finds a loaded dialog; showTimeoutBody compares a snapshot with it
	 * to tell whether anything closed the dialog during the wait. Example: snapshot 3, a close
	 * during the sleep makes it 4, so no timeout fires.
	 */
	private static volatile int closeCount;
	private static JoinPoint.StaticPart showStaticPart;
	private static Annotation showAnnotation;
	private static JoinPoint.StaticPart closeStaticPart;
	private static Annotation closeAnnotation;
	private static JoinPoint.StaticPart closeTimeoutStaticPart;
	private static Annotation closeTimeoutAnnotation;
	private static JoinPoint.StaticPart showTimeoutStaticPart;
	private static Annotation showTimeoutAnnotation;

	static {
		initStaticParts();
	}

	// 通过MXAspectj切换到JavaFX线程执行showBody
	@MXRunOnFx
	public static final void show(String message) {
		try {
			JoinPoint joinPoint = Factory.makeJP(showStaticPart, null, null, message);
			MXAspectj aspectj = MXAspectj.aspectOf();
			Object[] state = new Object[2];
			state[0] = message;
			state[1] = joinPoint;
			ProceedingJoinPoint proceedingJoinPoint = new LoadingDialog$AjcClosure1(state)
					.linkClosureAndJoinPoint(65536);
			Annotation annotation = showAnnotation;
			if (annotation == null) {
				annotation = LoadingDialog.class.getDeclaredMethod("show", String.class).getAnnotation(MXRunOnFx.class);
				showAnnotation = annotation;
			}
			aspectj.runOnJavafxThread(proceedingJoinPoint, (MXRunOnFx) annotation);
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	// 通过MXAspectj切换到JavaFX线程执行closeBody
	@MXRunOnFx
	public static final void close() {
		try {
			JoinPoint joinPoint = Factory.makeJP(closeStaticPart, null, null);
			MXAspectj aspectj = MXAspectj.aspectOf();
			Object[] state = new Object[1];
			state[0] = joinPoint;
			ProceedingJoinPoint proceedingJoinPoint = new LoadingDialog$AjcClosure3(state)
					.linkClosureAndJoinPoint(65536);
			Annotation annotation = closeAnnotation;
			if (annotation == null) {
				annotation = LoadingDialog.class.getDeclaredMethod("close").getAnnotation(MXRunOnFx.class);
				closeAnnotation = annotation;
			}
			aspectj.runOnJavafxThread(proceedingJoinPoint, (MXRunOnFx) annotation);
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	// 通过MXAspectj切换到JavaFX线程执行closeTimeoutBody
	@MXRunOnFx
	public static final void closeTimeoutLoading() {
		try {
			JoinPoint joinPoint = Factory.makeJP(closeTimeoutStaticPart, null, null);
			MXAspectj aspectj = MXAspectj.aspectOf();
			Object[] state = new Object[1];
			state[0] = joinPoint;
			ProceedingJoinPoint proceedingJoinPoint = new LoadingDialog$AjcClosure5(state)
					.linkClosureAndJoinPoint(65536);
			Annotation annotation = closeTimeoutAnnotation;
			if (annotation == null) {
				annotation = LoadingDialog.class.getDeclaredMethod("closeTimeoutLoading").getAnnotation(MXRunOnFx.class);
				closeTimeoutAnnotation = annotation;
			}
			aspectj.runOnJavafxThread(proceedingJoinPoint, (MXRunOnFx) annotation);
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	// 通过MXAspectj在缓存线程池中执行showTimeoutBody
	@MXRunOnCache
	public static final void showTimeout(String message, TimeoutListenner timeoutListenner, int milliseconds) {
		try {
			Object[] args = new Object[3];
			args[0] = message;
			args[1] = timeoutListenner;
			// The int is boxed because join point arguments and closure state are Object arrays;
			// AjcClosure7 unboxes it again.
			args[2] = Conversions.intObject(milliseconds);
			JoinPoint joinPoint = Factory.makeJP(showTimeoutStaticPart, null, null, args);
			MXAspectj aspectj = MXAspectj.aspectOf();
			Object[] state = new Object[4];
			state[0] = message;
			state[1] = timeoutListenner;
			state[2] = Conversions.intObject(milliseconds);
			state[3] = joinPoint;
			ProceedingJoinPoint proceedingJoinPoint = new LoadingDialog$AjcClosure7(state)
					.linkClosureAndJoinPoint(65536);
			Annotation annotation = showTimeoutAnnotation;
			if (annotation == null) {
				annotation = LoadingDialog.class
						.getDeclaredMethod("showTimeout", String.class, TimeoutListenner.class, int.class)
						.getAnnotation(MXRunOnCache.class);
				showTimeoutAnnotation = annotation;
			}
			// Unlike the other methods, this uses runOnCachedThread with the MXRunOnCache
			// annotation instead of the JavaFX path.
			aspectj.runOnCachedThread(proceedingJoinPoint, (MXRunOnCache) annotation);
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	static final void showBody(String message, JoinPoint joinPoint) {
		if (loading == null) {
			loading = (LoadingDialogController) MXDialogController.loadController(LoadingDialogController.PANE_NAME);
		}
		loading.setMessage(message);
		loading.show();
	}

	static final void closeBody(JoinPoint joinPoint) {
		if (loading != null) {
			// Because plain close counts here as well as in closeTimeoutBody, a normal close
			// during a timed wait also stops the timeout from firing.
			closeCount++;
			loading.close();
		}
	}

	static final void closeTimeoutBody(JoinPoint joinPoint) {
		if (loading != null) {
			closeCount++;
			loading.close();
		}
		
		//中断等待中的线程
		synchronized (LoadingDialog.class) {
			// Locking on the class keeps this check and interrupt from interleaving with
			// showTimeoutBody clearing timeoutThread and its interrupt flag.
			if (timeoutThread != null) {
				timeoutThread.interrupt();
			}
		}
	}

	static final void showTimeoutBody(String message, TimeoutListenner timeoutListenner, int milliseconds,
			JoinPoint joinPoint) {
		// The snapshot is taken before show, so any close from here on raises closeCount above it.
		int closeCountAtShow = closeCount;
		timeoutThread = Thread.currentThread();
		// Calls the public show, so the dialog body still goes through the JavaFX path and does
		// not run on this thread.
		show(message);
		
		try {
            // An interrupt from closeTimeoutBody ends the sleep early; the exception is printed
            // and the method goes on to the timeout check, which then sees the raised closeCount.
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
		synchronized (LoadingDialog.class) {
			// The field is cleared only if it still names this thread, so a later showTimeout that
			// replaced it keeps its entry.
			if (timeoutThread == Thread.currentThread()) {
				timeoutThread = null;
			}
			// Clears any interrupt that arrived after the sleep ended, so it does not carry over
			// into later work on this thread.
			Thread.interrupted();
		}
		
		// 等待结束后仍在显示则视为超时
		if (closeCount == closeCountAtShow && loading.isShowing()) {
			close();
			
			// Platform.runLater posts the listener to the JavaFX application thread, so onTimeout
			// runs there and not on this thread.
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					//超时UI处理
					timeoutListenner.onTimeout();
				}
				
			});
		}
	}

	private static void initStaticParts() {
		Factory factory = new Factory("LoadingDialog.java", LoadingDialog.class);
		showStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("19", "show", "io.ixdenor.pc.extend.cashdesk.resident.LoadingDialog",
				"java.lang.String", "message", "", "void"), 19);
		closeStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("19", "close", "io.ixdenor.pc.extend.cashdesk.resident.LoadingDialog", "", "", "",
				"void"), 29);
		closeTimeoutStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("19", "closeTimeoutLoading",
				"io.ixdenor.pc.extend.cashdesk.resident.LoadingDialog", "", "", "", "void"), 36);
		showTimeoutStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("19", "showTimeout", "io.ixdenor.pc.extend.cashdesk.resident.LoadingDialog",
				"java.lang.String:io.ixdenor.pc.extend.cashdesk.resident.TimeoutListenner:int",
				"message:timeoutListenner:milliseconds", "", "void"), 42);
	}

	/**
	 * Rethrows any Throwable without declaring it; the RuntimeException return type only lets
	 * callers write throw sneakyThrow(...).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
