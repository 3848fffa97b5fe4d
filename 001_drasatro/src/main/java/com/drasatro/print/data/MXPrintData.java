package com.drasatro.print.data;

import com.drasatro.print.core.MXBaseTranslator;

/**
 * One print job: the filled translator, what onPrintResult gets back, and the template content.
 */
public class MXPrintData {
	private MXBaseTranslator translator;
	private Object attachment;
	private String xmlContent;

	public MXPrintData(MXBaseTranslator translator, Object attachment, String xmlContent) {
		this.translator = translator;
		this.attachment = attachment;
		this.xmlContent = xmlContent;
	}

	public MXBaseTranslator getTranslator() {
		return translator;
	}

	public Object getAttachment() {
		return attachment;
	}

	public String getXmlContent() {
		return xmlContent;
	}
}
