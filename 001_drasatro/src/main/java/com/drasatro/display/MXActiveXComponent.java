/*
 * Wraps a COM object through JACOB so a serial monitor can be started on a port. Events are routed
 * to an MXSerialEvents handler: start attaches the event sink, calls StartMonitor with ckey and
 * the port name, and reports the boolean result through onStart or onFail.
 */
package com.drasatro.display;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.DispatchEvents;
import com.jacob.com.Variant;

public class MXActiveXComponent extends ActiveXComponent {
	public static String ckey = "";
	private DispatchEvents dispatchEvents;

	public MXActiveXComponent(String progId) {
		super(progId);
	}

	public MXActiveXComponent(Dispatch d) {
		super(d);
	}

	public void start(MXSerialEvents events,String com) {
		// The sink is attached before StartMonitor is called.
		dispatchEvents = new DispatchEvents(getObject(),events);
		Variant v1 = new Variant(ckey);
		Variant v2 = new Variant(com);
		boolean flag = Dispatch.call(getObject(), "StartMonitor", new Object[] { v1,v2 }).getBoolean();
		if(flag){
			events.onStart();
		}else{
			events.onFail();
			// Releasing the sink on failure lets a later start build a fresh one, and stop can be
			// called again because the field is cleared.
			this.stop();
		}
	}

	public void stop() {
		if (dispatchEvents != null) {
			dispatchEvents.safeRelease();
			dispatchEvents = null;
		}
	}

}
