package io.ixdenor.pc.cashdesk.core.socket;

import io.ixdenor.pc.cashdesk.controller.dialog.system.ErrorController;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;

class ClientMessageReader4Internet$20
  implements ErrorController.ErrorListener
{
  final ClientMessageReader4Internet reader;
  private final StaffAccountData firstData;
  ClientMessageReader4Internet$20(ClientMessageReader4Internet reader, StaffAccountData firstData)
  {
    this.reader = reader;
    this.firstData = firstData;
  }
  
  @Override
  public void onSubmit()
  {
    reader.cateSM.getWorkRecordData().setUserId(this.firstData.getId());
    reader.cateSM.getWorkRecordData().setUsername(this.firstData.getRealName());
    reader.cateTableManager.getWorkRecordTable().update(reader.cateSM.getWorkRecordData());
    reader.cateSM.setCurStaffAccountData(this.firstData);
  }
}
