/*
 * Wraps methods for an @Aspect, which passes in the join points. It can run a call on the JavaFX
 * thread, repeat it there on a named schedule, or refuse a call while the same method is still
 * running or started too recently. Calls queued to the JavaFX thread go through proceed, which
 * prints their exceptions and passes them to MXExceptionHandler instead of throwing them into the
 * queue. The limit path keeps two static tables keyed by the method's long signature, both guarded
 * by the lock on limitStarts. A refused call shows a toast and returns without running the method.
 */
package com.drasatro.javafx.aspectj;

import com.drasatro.frame.excetion.MXExceptionHandler;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.dialog.MXDialogHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.stage.Stage;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * JavaFX线程切面的实现，由程序的@Aspect转发
 */
public class MXJavafxAspectj {

	/**
	 * Start time of the last admitted call for each signature. Entries stay after the call ends,
	 * so the interval counts from the start of the last call, not its end.
	 */
	private static final Map<String, Long> limitStarts = new HashMap<>();
	/**
	 * Signatures whose admitted call has not returned yet. Read and changed only while holding the
	 * lock on limitStarts.
	 */
	private static final Set<String> limitRunning = new HashSet<>();

	/**
	 * 在JavaFX线程里运行：已在JavaFX线程时直接运行，否则排队运行
	 */
	public static void runOnJavafxThread(ProceedingJoinPoint joinPoint, MXRunOnFx onFx) {
		if (Platform.isFxApplicationThread()) {
			proceed(joinPoint);
		} else {
			// The queued call runs later, so the caller returns before the method runs and never
			// sees its result or exceptions.
			Platform.runLater(() -> proceed(joinPoint));
		}
	}

	/**
	 * 按onFxSchedule.value()的任务名，每隔period毫秒在JavaFX线程里运行，同名的旧任务被取消
	 */
	public static void runOnJavafxThreadSchedule(ProceedingJoinPoint joinPoint, MXRunOnFxSchedule onFxSchedule) {
		MXThreadManager.scheduleWithFixedDelayCancelOld(onFxSchedule.period(),
				() -> Platform.runLater(() -> proceed(joinPoint)), onFxSchedule.value());
	}

	/**
	 * 同一方法正在运行或开始后不到interval毫秒时拒绝调用并提示
	 */
	public static void limitMethod(ProceedingJoinPoint joinPoint, MXLimitMethod limit) throws Throwable {
		String key = joinPoint.getSignature().toLongString();
		long now = System.currentTimeMillis();
		synchronized (limitStarts) {
			Long start = limitStarts.get(key);
			// Example: with interval 1000 and a finished call admitted at t=5000, a new call at
			// t=5600 is refused (600 < 1000) and one at t=6000 is admitted.
			if (limitRunning.contains(key) || (start != null && now - start < limit.interval())) {
				toast(limit);
				return;
			}
			limitStarts.put(key, now);
			limitRunning.add(key);
		}
		try {
			joinPoint.proceed();
		} finally {
			synchronized (limitStarts) {
				// Removing the key in finally means a method that throws does not stay blocked.
				limitRunning.remove(key);
			}
		}
	}

	private static void toast(MXLimitMethod limit) {
		Stage owner = MXStateManager.findMainStage();
		if (!limit.name().isEmpty()) {
			MXController controller = MXController.getController(limit.name());
			if (controller instanceof MXDialogController && ((MXDialogController) controller).isShowing()) {
				owner = ((MXDialogController) controller).getDialog();
			}
		}
		if (owner != null) {
			Stage stage = owner;
			// The toast is queued to the JavaFX thread because limitMethod can run on any thread.
			Platform.runLater(() -> MXDialogHelper.showToastDialog(stage, limit.value(), limit.toast()));
		}
	}

	private static void proceed(ProceedingJoinPoint joinPoint) {
		try {
			joinPoint.proceed();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			MXExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), throwable);
		}
	}
}
