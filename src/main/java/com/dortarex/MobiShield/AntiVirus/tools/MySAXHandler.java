/*
 * Collects update details from an XML document into one SoftwareInfo as a SAX parser drives the
 * callbacks. startDocument creates the object. startElement and endElement set and clear a flag
 * around each Item element, and characters appends text to a shared buffer only while that flag is
 * set. When one of seven known child tags ends, endElement passes the trimmed buffer to the
 * matching setter and empties the buffer. Callers read the result with GetSoftwareInfo after
 * parsing.
 */
package com.dortarex.MobiShield.AntiVirus.tools;

import com.dortarex.MobiShield.AntiVirus.bean.SoftwareInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MySAXHandler extends DefaultHandler {
	private SoftwareInfo m_SoftwareInfo = null;
	private boolean m_bAddUpdateFlag = false;
	/**
	 * Gathers text across several characters calls, because a parser may split one text node into
	 * pieces; it is emptied only after one of the seven known tags stores its value.
	 */
	private StringBuffer m_strBufData = new StringBuffer();
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (m_bAddUpdateFlag == true)
		{
			m_strBufData.append(ch, start, length);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		m_SoftwareInfo = new SoftwareInfo();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Names are matched on localName, not qName, and the comparison is case-sensitive.
		if (localName.equals("Item"))
		{
			m_bAddUpdateFlag = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("Item"))
		{
			m_bAddUpdateFlag = false;
		}
		else if (localName.equals("lastver"))
		{
			if (m_bAddUpdateFlag == true)
			{
				// Whitespace between tags inside Item also lands in the buffer, so trim is what
				// isolates the value: buffer "\n   2.1" stores "2.1".
				m_SoftwareInfo.SetVersion(m_strBufData.toString().trim());
				m_strBufData.setLength(0);
			}
		}
		else if (localName.equals("URL"))
		{
			if (m_bAddUpdateFlag == true)
			{
				m_SoftwareInfo.SetUrl(m_strBufData.toString().trim());
				m_strBufData.setLength(0);
			}
		}
		else if (localName.equals("infoen"))
		{
			if (m_bAddUpdateFlag == true)
			{
				m_SoftwareInfo.SetInfoEn(m_strBufData.toString().trim());
				m_strBufData.setLength(0);
			}
		}
		else if (localName.equals("infozh"))
		{
			if (m_bAddUpdateFlag == true)
			{
				m_SoftwareInfo.SetInfoZh(m_strBufData.toString().trim());
				m_strBufData.setLength(0);
			}
		}
		else if (localName.equals("updescen"))
		{
			if (m_bAddUpdateFlag == true)
			{
				m_SoftwareInfo.SetDescEn(m_strBufData.toString().trim());
				m_strBufData.setLength(0);
			}
		}
		else if (localName.equals("updesczh"))
		{
			if (m_bAddUpdateFlag == true)
			{
				m_SoftwareInfo.SetDescZh(m_strBufData.toString().trim());
				m_strBufData.setLength(0);
			}
		}
		else if (localName.equals("ismustup"))
		{
			if (m_bAddUpdateFlag == true)
			{
				m_SoftwareInfo.SetMustUpdate(m_strBufData.toString().trim());
				m_strBufData.setLength(0);
			}
		}
	}
	
	/**
	 * Returns null if no document has been parsed yet; after a parse, any field whose tag was
	 * absent keeps whatever SoftwareInfo's constructor gave it.
	 */
	public SoftwareInfo GetSoftwareInfo()
	{
		return m_SoftwareInfo;
	}

}
