/*
 * Shows and hides one shared checkout progress dialog. Each public method packs its arguments and
 * a join point into an AroundClosure and hands it to MXAspectj, which runs the matching body
 * method on the JavaFX thread. The body methods work on one static controller, loaded on the first
 * show and reused after that. The static initializer builds the join point static parts that both
 * public methods need.
 */
package io.ixdenor.pc.extend.cashdesk.resident;

import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.MXAspectj;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CheckoutProgressDialogController;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class CheckoutProgressDialog {
	/**
	 * Created by the first showBody and kept for the life of the class; closeBody does nothing
	 * while it is still null.
	 */
	private static CheckoutProgressDialogController loading;
	private static JoinPoint.StaticPart showStaticPart;
	private static Annotation showAnnotation;
	private static JoinPoint.StaticPart closeStaticPart;
	private static Annotation closeAnnotation;

	static {
		initStaticParts();
	}

	// 通过MXAspectj切换到JavaFX线程执行showBody
	@MXRunOnFx
	public static final void show(String message, CheckoutProgressDialogController.CancelListenner cancelListenner) {
		try {
			JoinPoint joinPoint = Factory.makeJP(showStaticPart, null, null, message, cancelListenner);
			MXAspectj aspectj = MXAspectj.aspectOf();
			Object[] state = new Object[3];
			state[0] = message;
			state[1] = cancelListenner;
			state[2] = joinPoint;
			ProceedingJoinPoint proceedingJoinPoint = new CheckoutProgressDialog$AjcClosure1(state)
					.linkClosureAndJoinPoint(65536);
			// The MXRunOnFx annotation is looked up by reflection only on the first call and then
			// cached in showAnnotation.
			Annotation annotation = showAnnotation;
			if (annotation == null) {
				annotation = CheckoutProgressDialog.class
						.getDeclaredMethod("show", String.class, CheckoutProgressDialogController.CancelListenner.class)
						.getAnnotation(MXRunOnFx.class);
				showAnnotation = annotation;
			}
			aspectj.runOnJavafxThread(proceedingJoinPoint, (MXRunOnFx) annotation);
		} catch (Throwable throwable) {
			// Rethrows any throwable from the aspect unchanged, checked ones included, without
			// declaring them on show.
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
			ProceedingJoinPoint proceedingJoinPoint = new CheckoutProgressDialog$AjcClosure3(state)
					.linkClosureAndJoinPoint(65536);
			Annotation annotation = closeAnnotation;
			if (annotation == null) {
				annotation = CheckoutProgressDialog.class.getDeclaredMethod("close").getAnnotation(MXRunOnFx.class);
				closeAnnotation = annotation;
			}
			aspectj.runOnJavafxThread(proceedingJoinPoint, (MXRunOnFx) annotation);
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	static final void showBody(String message, CheckoutProgressDialogController.CancelListenner cancelListenner,
			JoinPoint joinPoint) {
		// The same controller is reused on every show, so the message and cancel listener from the
		// latest call replace earlier ones.
		if (loading == null) {
			loading = (CheckoutProgressDialogController) MXDialogController.loadController(CheckoutProgressDialogController.PANE_NAME);
		}
		loading.setMessage(message);
		loading.setCancelListenner(cancelListenner);
		loading.show();
	}

	static final void closeBody(JoinPoint joinPoint) {
		if (loading != null) {
			loading.close();
		}
	}

	private static void initStaticParts() {
		Factory factory = new Factory("CheckoutProgressDialog.java", CheckoutProgressDialog.class);
		showStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("19", "show", "io.ixdenor.pc.extend.cashdesk.resident.CheckoutProgressDialog",
				"java.lang.String:io.ixdenor.pc.extend.cashdesk.controller.dialog.CheckoutProgressDialogController$CancelListenner",
				"message:cancelListenner", "", "void"), 16);
		closeStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("19", "close", "io.ixdenor.pc.extend.cashdesk.resident.CheckoutProgressDialog", "",
				"", "", "void"), 26);
	}

	/**
	 * The cast to the inferred type parameter is unchecked at runtime, so any Throwable leaves as
	 * is; the RuntimeException return type only lets callers write throw sneakyThrow(...).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
