/*
 * Turns finished card-reader input into a card login request, gated by a rate-limit aspect. isEnd
 * calls scan and then clears the main scene manager. scan builds a join point and a
 * LoginCardScanClosure, then hands both to MXAspectj.limitMethod together with the method's
 * MXLimitMethod annotation. When the aspect proceeds through the closure, scanBody shows the
 * waiting dialog and writes a login message carrying the card text to the "cate" socket client.
 */
package io.ixdenor.pc.extend.cashdesk.controller;

import com.drasatro.javafx.aspectj.MXLimitMethod;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.MXAspectj;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionMessageLogin;
import io.ixdenor.pc.extend.cashdesk.utils.MixunEventHandler;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

class LoginCardScanHandler extends MixunEventHandler {
   final LoginController loginController;
   private static JoinPoint.StaticPart ajc$tjp_0;
   private static Annotation ajc$anno$0;

   static {
      ajc$preClinit();
   }

   LoginCardScanHandler(LoginController controller) {
      this.loginController = controller;
   }

   /**
    * Receives the whole scanned text. The main scene manager is cleared after scan returns,
    * whether or not the login request was sent.
    */
   public void isEnd(String message) {
      this.scan(message);
      MXStateManager.findMainSceneManager().clear();
   }

   // Routed through the aspect so repeated card swipes are rate limited
   @MXLimitMethod(
      value = "刷卡过于频繁",
      interval = 2000L,
      toast = 1
   )
   private void scan(String message) {
      try {
         String code = message;
         // The join point carries this handler as both this and target, and the card text as its
         // single argument.
         JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, code);
         MXAspectj aspectj = MXAspectj.aspectOf();
         Object[] closureArgs = new Object[]{this, code, point};
         ProceedingJoinPoint proceedingPoint = ((AroundClosure)(new LoginCardScanClosure(closureArgs))).linkClosureAndJoinPoint(69648);
         // The annotation is looked up reflectively on the first swipe and cached in the static
         // field for later swipes.
         Annotation annotation = ajc$anno$0;
         if (ajc$anno$0 == null) {
            annotation = LoginCardScanHandler.class.getDeclaredMethod("scan", String.class).getAnnotation(MXLimitMethod.class);
            ajc$anno$0 = annotation;
         }

         aspectj.limitMethod(proceedingPoint, (MXLimitMethod)annotation);
      } catch (Throwable thrown) {
         // Checked throwables from the aspect or from reflection pass through unchanged via the
         // unchecked rethrow helper.
         throw rethrow(thrown);
      }
   }

   static final void scanBody(LoginCardScanHandler ajc$this, String message, JoinPoint point) {
      CateAppManager.getInstance().showMessageDialog("登录中");
      ActionMessageLogin actionMessageLogin = new ActionMessageLogin();
      actionMessageLogin.setCard(message);
      // Unlike the password path in LoginController, this message carries only the card and is
      // sent with action code 9.
      MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData((new MixunSocketData()).setData(actionMessageLogin).setAction(9));
   }

   /**
    * Runs from the static initializer, so ajc$tjp_0 is set before the first scan builds a join
    * point.
    */
   private static void ajc$preClinit() {
      Factory factory = new Factory("LoginController.java", LoginCardScanHandler.class);
      ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "scan", "io.ixdenor.pc.extend.cashdesk.controller.LoginController$1", "java.lang.String", "code", "", "void"), 80);
   }

   // Rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
