package io.ixdenor.pc.cashdesk.core.socket;

import io.ixdenor.pc.cashdesk.controller.dialog.system.ErrorController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;

class ClientMessageReader4Internet$21
  implements ErrorController.ErrorListener
{
  final ClientMessageReader4Internet reader;
  ClientMessageReader4Internet$21(ClientMessageReader4Internet reader)
  {
    this.reader = reader;
  }
  
  @Override
  public void onSubmit()
  {
    CateDialogHelper.closeAllDialog();
    CateAppManager.getInstance().logout();
  }
}
