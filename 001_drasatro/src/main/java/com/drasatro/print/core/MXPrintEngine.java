/*
 * Fills XML print templates with data and turns such XML into calls on a receipt or label
 * translator. translate2File and translate2Stream parse a template and copy the amount value to
 * its root. translateElement then repeats list elements once per data entry, while translateRows
 * and translateColums write formatted values into keyed columns and insert continuation rows when
 * a value exceeds its column's byte length. The printXml methods parse XML of that shape and pass
 * it to XMLParse for an MXPrintTranslator or to XMLParseLabel for an MXLabelTranslator, chosen by
 * the translator's isLabel, then return the translator. Tag and attribute names come from
 * properties read once per instance, while both XML factories are static and shared.
 */
package com.drasatro.print.core;

import com.drasatro.print.data.MXTranslateData;
import com.drasatro.print.translator.MXLabelTranslator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.InvalidPropertiesFormatException;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Only createInstance constructs it; the translator passed to a print method collects the output
 * and is handed back to the caller.
 */
public class MXPrintEngine {

    /**
     * Values of a column's type attribute: number, string and time select how translateColums
     * applies the format attribute, while qr and img mark the value with a "qr::" or "img::"
     * prefix that XMLParse turns into a QR code or an image.
     */
    public static final String DATA_TYPE_STRING = "string";
    public static final String DATA_TYPE_NUMBER = "number";
    public static final String DATA_TYPE_TIME = "time";
    public static final String DATA_TYPE_QR = "qr";
    /**
     * Values of the align attribute; XMLParse maps them to setLeft, setCenter and setRight,
     * XMLParseLabel maps them to space padding, and any other value gets neither.
     */
    public static final String DATA_ALIGN_LEFT = "l";
    public static final String DATA_ALIGN_CENTER = "c";
    public static final String DATA_ALIGN_RIGHT = "r";
    public static final String DATA_TYPE_IMG = "img";

    /**
     * Static and shared by all instances; the static block below configures the builder factory
     * once, before any parse.
     */
    private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    private static TransformerFactory transformerFactory = TransformerFactory.newInstance();

    static {
        // 禁止 DOCTYPE 声明，防止外部实体注入；解析器不支持该特性时忽略
        try {
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tag and attribute names used when reading templates, set from configuration in the
     * constructor so templates can use other names.
     */
    private String rowName;
    private String columnName;
    private String rollName;
    private String idName;
    private String keyName;
    private String typeName;
    private String formatName;
    private String lengthName;
    private String alignName;
    private String amountName;
    private String spaceName;
    private String fontName;

    /**
     * With null, the properties are read from the classpath resource named config; format or IO
     * errors while loading are printed, and construction goes on with whatever was read.
     */
    private MXPrintEngine(Properties configs) {
        if (configs == null) {
            InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("config");
            configs = new Properties();
            try {
                configs.load(inputStream);
            } catch (InvalidPropertiesFormatException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Every default equals its key, so a missing entry means the plain name; for example, rows
        // are row elements and the copy count is the amount attribute.
        rowName = configs.getProperty("row", "row");
        columnName = configs.getProperty("column", "column");
        rollName = configs.getProperty("roll", "roll");
        idName = configs.getProperty("id", "id");
        keyName = configs.getProperty("key", "key");
        typeName = configs.getProperty("type", "type");
        formatName = configs.getProperty("format", "format");
        lengthName = configs.getProperty("length", "length");
        alignName = configs.getProperty("align", "align");
        amountName = configs.getProperty("amount", "amount");
        spaceName = configs.getProperty("space", "space");
        fontName = configs.getProperty("font", "font");

    }


    /**
     * Creates a new builder from the shared factory for each parse, so builders are never shared
     * between parses; on a configuration error the trace is printed and null is returned.
     */
    private DocumentBuilder getDocumentBuilder() {
        DocumentBuilder documentBuilder = null;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return documentBuilder;
    }

    /**
     * A new transformer per call, set to write UTF-8, indented XML; null is returned if the
     * factory cannot create one.
     */
    private Transformer getTransformer() {
        Transformer transformer = null;
        try {
            transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        }
        return transformer;
    }

    /**
     * Fills the template read from modelInputStream with data and writes the result to outFile;
     * transform errors are printed, not thrown, and the model stream is left open.
     */
    public void translate2File(InputStream modelInputStream, MXTranslateData data, File outFile) throws SAXException, IOException {


        Source source = translate(modelInputStream, data);

        Result result = new StreamResult(outFile);
        Transformer transformer = getTransformer();
        try {
            transformer.transform(source, result);
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as translate2File, but writes into outStream and closes modelInputStream once the
     * transform has run, whether or not it failed.
     */
    public void translate2Stream(InputStream modelInputStream, MXTranslateData data, ByteArrayOutputStream outStream) throws SAXException, IOException {

        Source source = translate(modelInputStream, data);

        StreamResult result = new StreamResult(outStream);
        Transformer transformer = getTransformer();
        try {
            transformer.transform(source, result);
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        modelInputStream.close();

    }

    /**
     * Parses the file, closing its stream in finally even when parsing fails, then feeds the tree
     * to the label or receipt parser chosen by the translator's isLabel.
     */
    public <T extends MXBaseTranslator> T printXmlFile(String xmlFile, T translator) throws SAXException, IOException {
        FileInputStream fis = new FileInputStream(xmlFile);
        Document document;
        try {
            document = getDocumentBuilder().parse(fis);
        } finally {
            fis.close();
        }
        if (translator.isLabel()) {
            XMLParseLabel(document,translator);
        } else {
            XMLParse(document,translator);
        }
        return translator;
    }

    public <T extends MXBaseTranslator> T printXmlData(String xmlData, T translator) throws SAXException, IOException {
        // An empty string is a request to open the cash drawer only; nothing is parsed or printed.
        if (xmlData.isEmpty()) {
            translator.openCashbox();
        } else {
            StringReader reader = new StringReader(xmlData);
            InputSource source = new InputSource(reader);
            Document document = getDocumentBuilder().parse(source);
            reader.close();
            if (translator.isLabel()) {
                XMLParseLabel(document,translator);
            } else {
                XMLParse(document,translator);
            }
        }
        return translator;
    }

    /**
     * The stream is parsed but not closed; the caller keeps ownership of it.
     */
    public <T extends MXBaseTranslator> T printXmlStream(InputStream xmlStream, T translator) throws SAXException, IOException {
        Document document = getDocumentBuilder().parse(xmlStream);
        if (translator.isLabel()) {
            XMLParseLabel(document,translator);
        } else {
            XMLParse(document,translator);
        }
        return translator;
    }

    /**
     * Parses the template, copies the data's amount value onto the root element and expands the
     * tree in place; the returned DOMSource wraps the whole modified document.
     */
    private DOMSource translate(InputStream modelInputStream, MXTranslateData data) throws SAXException, IOException {

        Document document = getDocumentBuilder().parse(modelInputStream);

        Element root = document.getDocumentElement();

        // The root's amount attribute is what XMLParse and XMLParseLabel later read as the number
        // of copies to print.
        root.setAttribute(amountName, data.getValueHash().get(amountName));

        translateElement(root, data);

        return new DOMSource(document);
    }


    /**
     * Expands one element whose id attribute names the tag of the descendants it owns. Descendants
     * without an id of their own are plain blocks whose rows are filled from valueHash.
     * Descendants with an id are lists, repeated once per entry of valueListHash under their key
     * attribute, and each copy is filled recursively from its own entry.
     */
    private void translateElement(Element root, MXTranslateData data) {
        HashMap<String, String> valueHash = data.getValueHash();
        HashMap<String, ArrayList<MXTranslateData>> valueListHash = data.getValueListHash();

        String idValue = root.getAttribute(idName);

        // getElementsByTagName returns a live list of all descendants, so the tree is not modified
        // while this loop walks it.
        NodeList chilnodes = root.getElementsByTagName(idValue);
        Element child;

        HashMap<Element, ArrayList<Node>> elementMap = new HashMap<>();
        for (int i = 0; i < chilnodes.getLength(); i++) {
            child = (Element) chilnodes.item(i);
            String cidValue = child.getAttribute(idName);
            if (cidValue.isEmpty()) {
                translateRows(child, valueHash);
            } else {
                String keyValue = child.getAttribute(keyName);
                // A key absent from valueListHash leaves the list element in the template
                // unfilled; a key mapped to an empty list ends with the element removed and
                // nothing inserted.
                if (valueListHash != null && valueListHash.containsKey(keyValue)) {
                    ArrayList<MXTranslateData> valueList = valueListHash.get(keyValue);
                    Element copy;

                    ArrayList<Node> elementValue = new ArrayList<>();
                    for (MXTranslateData entry : valueList) {
                        // Each entry gets a deep copy of the untouched template element, which the
                        // recursion then fills using the copy's own id and the entry's values.
                        copy = (Element) child.cloneNode(true);
                        translateElement(copy, entry);
                        elementValue.add(copy);
                    }
                    elementMap.put(child, elementValue);

                }
            }
        }

        // Replacement waits until after the loop so the live list above does not change mid-walk.
        // insertBefore places the copies in entry order ahead of the template element, which is
        // then removed; both calls require that element to be a direct child of root.
        for (Map.Entry<Element, ArrayList<Node>> setData : elementMap.entrySet()) {
            Element elementKey = setData.getKey();
            ArrayList<Node> elementValues = setData.getValue();
            for (Node elementValue : elementValues) {
                root.insertBefore(elementValue, elementKey);
            }
            root.removeChild(elementKey);

        }


    }

    /**
     * Fills every row under root from valueHash and inserts continuation rows for values too long
     * for their column.
     */
    private void translateRows(Element root, HashMap<String, String> valueHash) {
        NodeList rows = root.getElementsByTagName(rowName);
        Element row, nextRow;
        HashMap<String, String> cutHash;
        int rowsLength = rows.getLength();
        int insertedRows=0;
        for (int i = 0; i < rowsLength; i++) {
            row = (Element) rows.item(i);
            nextRow = null;
            // The following row is captured before filling, because this row's continuation rows
            // must be inserted ahead of it.
            if (i + 1 < rowsLength) {
                nextRow = (Element) rows.item(i + 1);
            }
            cutHash = translateColums(row, valueHash);
            insertedRows=dealCutString(cutHash, row, root, nextRow);
            // rows is live, so inserted continuation rows appear in it; advancing i and rowsLength
            // by their count skips them, since they are already filled. Example: with two rows and
            // the first needing two continuations, i jumps from 0 to 2, rowsLength grows to 4, and
            // the loop next handles the original second row at index 3.
            i+=insertedRows;
            rowsLength+=insertedRows;
        }


    }


    /**
     * 处理需要换行的行
     */
    private int dealCutString(HashMap<String, String> cutHash, Element row, Element fatherElement, Element nextRow){
        // A null cutHash means nothing overflowed and ends the recursion. Otherwise a copy of the
        // row is inserted before nextRow and filled with the overflow text, which may overflow
        // again; the return value counts all rows added.
        if(cutHash!=null){
            // The copy is taken from the original row, not from the previous continuation, so
            // every continuation keeps the row's attributes and column layout.
            Element element_cut = (Element) row.cloneNode(true);
            // Every column whose key is not in cutHash is blanked, so continuation rows show only
            // the remaining text.
            if (row.getAttribute(rollName).isEmpty()) {
                NodeList cloumns= element_cut.getElementsByTagName(columnName);
                Element cloumn;
                String ckey;
                for (int j = 0; j < cloumns.getLength(); j++) {
                    cloumn = (Element) cloumns.item(j);
                    ckey = cloumn.getAttribute(keyName);
                    // Columns with a remainder keep their text here; translateColums below
                    // overwrites it with the remainder.
                    if(!ckey.isEmpty()&&cutHash.containsKey(ckey)){

                    }else{
                        cloumn.setTextContent("");
                    }
                }
            }

            // With nextRow null, insertBefore appends at the end of fatherElement, so the last
            // row's continuations go last.
            fatherElement.insertBefore(element_cut,nextRow);

            // The remainder passes through translateColums again, so the column's type, format and
            // character replacement apply to it as well. Example: a column of length 10 holding 25
            // single-byte characters keeps 10, and the first copy gets the 15 left over, which
            // overflows again; a second copy gets the last 5, translateColums returns null for it,
            // and the call returns 2.
            return 1+dealCutString(translateColums(element_cut,cutHash), row, fatherElement, nextRow);

        }
        return 0;
    }
    /**
     * 计算出截取的字符串长度（为了中文不被截取一半）
     */
    private int subStr(String str, int subSLength) throws UnsupportedEncodingException {
        // Returns how many leading characters of str fit in subSLength GBK bytes, so a double-byte
        // character is never split. The search starts at subSLength characters, which take at
        // least subSLength bytes when that many exist, and drops one character at a time. Example:
        // "中文ab" with limit 3 tries "中文a" (5 bytes), then "中文" (4), then "中" (2), and returns 1.
        if (str == null) {
            return 0;
        } else {
            // 首先判断字符串的字节长度
            // 单个汉字占用多个字节，截取指定数量的字符后字节长度可能超出指定大小
            int charCount = subSLength;
            int byteCount = str.substring(0,str.length()<subSLength?str.length():subSLength).getBytes("GBK").length;
            // 逐个减少字符数，直到字节长度不超出指定大小
            String subStr="";
            while (byteCount > subSLength) {
                charCount--;
                subStr = str.substring(0, charCount>str.length()?str.length():charCount);
                byteCount = subStr.getBytes("GBK").length;
            }
            return charCount;
        }
    }

    /**
     * Tries the format with the raw string, then with a Long, then with a BigDecimal, and returns
     * the first that works, or the unformatted value if none does. Example: "%.2f" with "3" fails
     * as a String and as a Long, then gives "3.00" from the BigDecimal; "%05d" with "42" succeeds
     * as a Long and gives "00042".
     */
    private String formatNumber(String format, String value) {
        try {
            return String.format(format, value);
        } catch (IllegalFormatException e) {
            try {
                return String.format(format, Long.valueOf(value));
            } catch (RuntimeException e2) {
                try {
                    return String.format(format, new BigDecimal(value));
                } catch (RuntimeException e3) {
                    return value;
                }
            }
        }
    }

    /**
     * 解析列内容
     */
    private HashMap<String, String> translateColums(Element element, HashMap<String, String> valueHash) {
        // Writes values into every column of an element that has no roll attribute. Returns the
        // overflow of keyed columns by key, or null when nothing overflowed or element is null.
        if (element == null) {
            return null;
        }
        HashMap<String, String> cutHash=null;
        // Rows with a roll attribute are scroll commands and are left unchanged.
        if (element.getAttribute(rollName).isEmpty()) {
            NodeList cloumns = element.getElementsByTagName(columnName);
            Element cloumn;
            String value, key, type = "", format, lengthStr;
            for (int j = 0; j < cloumns.getLength(); j++) {
                cloumn = (Element) cloumns.item(j);
                key = cloumn.getAttribute(keyName);
                if (!key.isEmpty()) {
                    type = cloumn.getAttribute(typeName);
                    format = cloumn.getAttribute(formatName);
                    if (valueHash.containsKey(key)) {
                        if(valueHash.get(key)!=null){
                            // Each character outside the range from space to U+9FA5, such as a
                            // newline, a tab or a full-width comma, becomes "~".
                            value = valueHash.get(key).replaceAll("[^ -\\u9fa5]","~");
                        }else{
                            value = valueHash.get(key);
                        }
                        // qr and img values are only prefixed, never formatted; for other types
                        // the format attribute is applied only when present, and an unknown type
                        // leaves the value as it is.
                        if (!type.isEmpty()) {
                            if (type.equals(DATA_TYPE_QR)) {
                                value = DATA_TYPE_QR + "::" + value;
                            }else if (type.equals(DATA_TYPE_IMG)) {
                                value = DATA_TYPE_IMG + "::" + value;
                            }else if(!format.isEmpty()){
                                switch (type) {
                                    case DATA_TYPE_NUMBER:
                                        value = formatNumber(format, value);
                                        break;
                                    case DATA_TYPE_STRING:
                                        value = String.format(format, value);
                                        break;
                                    case DATA_TYPE_TIME:
                                        try {
                                            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
                                            // time values must be epoch milliseconds; a
                                            // non-numeric value or a bad pattern blanks the column
                                            // instead of failing.
                                            value = sdf.format(Long.valueOf(value));
                                        } catch (Exception e) {
                                            value = "";
                                        }
                                        break;

                                }
                            }
                        }
                    } else {
                        // A key missing from valueHash blanks the column.
                        value = "";
                    }
                } else {
                    // A column without a key keeps its literal template text, and its type is
                    // reset so that the length limit below still applies to it.
                    type = "";
                    value = cloumn.getTextContent();
                }
                if (value == null) {
                    value = "";
                }
                lengthStr = cloumn.getAttribute(lengthName);
                // length is a limit in GBK bytes and applies to everything except QR and image
                // values; it must be a decimal integer, or the NumberFormatException escapes this
                // method.
                if (!lengthStr.isEmpty()&&!type.equals(DATA_TYPE_QR)&&!type.equals(DATA_TYPE_IMG)) {
                    try {
                        int lengthTrue=value.getBytes("gbk").length;
                        if(lengthTrue>Integer.valueOf(lengthStr)){
                            // Example: length 6 and "abcdefgh" (8 bytes) give cutAt 6, so the
                            // column shows "abcdef" and "gh" is kept under the column's key for a
                            // continuation row.
                            int cutAt = subStr(value, Integer.valueOf(lengthStr));
                            String valueCut = value.substring(cutAt, value.length());
                            value = value.substring(0, cutAt);
                            // Only keyed columns carry a remainder; a keyless column is truncated
                            // and the rest is dropped.
                            if(cutHash==null && !key.isEmpty()) {
                                cutHash=new HashMap<>();
                            }
                            if(!key.isEmpty()){
                                cutHash.put(key,valueCut);
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                cloumn.setTextContent(value);
            }
        }
        return cutHash;
    }

    /**
     * Receipt path: walks every row element in document order, issues a scroll for rows with a
     * roll attribute and otherwise sends formatting commands and text per column, then prints
     * amount copies. The translator must be an MXPrintTranslator, or the cast fails.
     */
    private <T extends  MXBaseTranslator>T  XMLParse(Document document,T translator) {
        MXPrintTranslator printTranslator= (MXPrintTranslator) translator;

        Element root = document.getDocumentElement();
        Element row, column;
        int amount;
        // Copies to print come from the root's amount attribute; when it is absent, one copy is
        // printed.
        String amountStr = root.getAttribute(amountName);
        if (amountStr.isEmpty()) {
            amount = 1;
        } else {
            amount = Integer.valueOf(amountStr);
        }

        // Hold the last alignment, line spacing and font sent; a command goes out only when a row
        // or column asks for a different value.
        String rollString = "";
        String spaceString = "";
        String fontString = "";
        String alignString = "";
        String alignString_c = "";
        String lengthString_c = "";

        String spaceStringTemp = "";
        String fontStringTemp = "";
        String alignStringTemp = "";
        // Rows are taken from the whole document, so rows nested in any block or list copy are
        // printed in document order.
        NodeList rows = document.getElementsByTagName(rowName);
        for (int i = 0; i < rows.getLength(); i++) {
            row = (Element) rows.item(i);
            rollString = row.getAttribute(rollName);
            if (rollString.isEmpty()) {
                spaceStringTemp = row.getAttribute(spaceName);
                String content = "";
                NodeList cloumns = row.getElementsByTagName(columnName);
                alignStringTemp = row.getAttribute(alignName);

                if (!alignStringTemp.isEmpty()&&!alignStringTemp.equals(alignString)) {
                    switch (alignStringTemp) {
                        case MXPrintEngine.DATA_ALIGN_LEFT:
                            printTranslator.setLeft();
                            break;
                        case MXPrintEngine.DATA_ALIGN_CENTER:
                            printTranslator.setCenter();
                            break;
                        case MXPrintEngine.DATA_ALIGN_RIGHT:
                            printTranslator.setRight();
                            break;

                    }
                    alignString = alignStringTemp;
                }

                if(!spaceStringTemp.isEmpty()&&!spaceStringTemp.equals(spaceString)){
                    printTranslator.setLineSpace(Integer.valueOf(spaceStringTemp));
                    spaceString = spaceStringTemp;
                }
                for (int j = 0; j < cloumns.getLength(); j++) {
                    column = (Element) cloumns.item(j);
                    alignString_c=column.getAttribute(alignName);
                    // A column without its own align uses the alignment last sent for a row, which
                    // may come from an earlier row.
                    if(alignString_c.isEmpty()){
                        alignString_c = alignString;
                    }
                    lengthString_c=column.getAttribute(lengthName);
                    // -1 is passed when the column has no length attribute.
                    int length=-1;
                    if(!lengthString_c.isEmpty()){
                        length = Integer.valueOf(lengthString_c);
                    }

                    fontStringTemp = column.getAttribute(fontName);
                    // Font is set per column on this path; the row's font attribute is not read
                    // here.
                    if(!fontStringTemp.isEmpty()&&!fontStringTemp.equals(fontString)){
                        printTranslator.setFont(Integer.valueOf(fontStringTemp));
                        fontString = fontStringTemp;
                    }

                    // A failure in one column, such as a non-numeric image threshold, is printed,
                    // and the row continues with the next column.
                    try {
                        content = column.getTextContent();

                        // A "qr::" or "img::" value written by translateColums replaces the text
                        // column. Line spacing is forced to 0 first and recorded as "0", so the
                        // next row that asks for any other spacing has it sent again.
                        if (content.startsWith(DATA_TYPE_QR + "::")) {
                            content = content.split("::")[1];
                            printTranslator.setLineSpace(0);
                            spaceString = "0";
                            printTranslator.addQrImage(content);
                        } else if (content.startsWith(DATA_TYPE_IMG + "::")) {
                            content = content.split("::")[1];
                            // An image value may carry ",threshold" after the path; for example,
                            // "img::logo.bmp,100" gives path logo.bmp and threshold 100, and
                            // without a comma the threshold is 128.
                            int gray = 128;
                            if (content.contains(",")) {
                                gray = Integer.valueOf(content.split(",")[1]);
                                content = content.split(",")[0];
                            }
                            printTranslator.setLineSpace(0);
                            spaceString = "0";
                            printTranslator.addImage(content, gray);
                        } else {
                            // The last column ends the line; if that column is a QR code or an
                            // image, no line-ending text call is made for the row.
                            if (j == cloumns.getLength() - 1) {
                                printTranslator.addStringLn(alignString_c,length,content);
                            } else {
                                printTranslator.addString(alignString_c,length,content);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // A roll row only scrolls by its number; its columns are not printed.
                printTranslator.scroll(Integer.valueOf(rollString));
            }
        }

        // Issued once after all rows, with the amount read above.
        printTranslator.printTimes(amount);
        return translator;
    }

    /**
     * Label path: lays out every row as one text line at x 0 and stacks rows downward by a running
     * y position, then prints amount copies. The translator must be an MXLabelTranslator, and roll
     * attributes are not consulted here.
     */
    private <T extends MXBaseTranslator>T  XMLParseLabel(Document document,T translator){
        MXLabelTranslator labelTranslator= (MXLabelTranslator) translator;

        Element root = document.getDocumentElement();
        Element row, column;
        int amount;
        String amountStr = root.getAttribute(amountName);
        if (amountStr.isEmpty()) {
            amount = 1;
        } else {
            amount = Integer.valueOf(amountStr);
        }

        String spaceStringTemp = "";
        String fontStringTemp = "";
        String align = "";

        int columnLength=0;
        NodeList rows = document.getElementsByTagName(rowName);
        int yPoint=0;
        for (int i = 0; i < rows.getLength(); i++) {
            row = (Element) rows.item(i);
            spaceStringTemp = row.getAttribute(spaceName);
            String content = "";
            NodeList cloumns = row.getElementsByTagName(columnName);
            fontStringTemp = row.getAttribute(fontName);
            // A row without a font uses "1,1"; the value must contain a comma followed by an
            // integer, which is used below as the vertical scale.
            if(fontStringTemp.isEmpty()){
                fontStringTemp = "1,1";
            }
            // A row's space attribute adds extra gap above it, in the same units as y.
            if(!spaceStringTemp.isEmpty()){
                yPoint+=Integer.parseInt(spaceStringTemp,10);
            }
            StringBuilder sb=new StringBuilder();
            for (int j = 0; j < cloumns.getLength(); j++) {
                column = (Element) cloumns.item(j);
                content=column.getTextContent();
                align=column.getAttribute(alignName);
                if(column.getAttribute(lengthName).isEmpty()){
                    // A column without a length is padded to 24 bytes.
                    columnLength=24;
                }else{
                    columnLength=Integer.valueOf(column.getAttribute(lengthName));
                }
                // Padding counts GBK bytes, so a double-byte character fills two positions.
                int length=0;
                try {
                    length = content.getBytes("GBK").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Text longer than its column is neither padded nor cut, and an empty or unknown
                // align adds no padding; the columns are joined into one string for the row.
                switch (align){
                    // Example: "ab" in a column of 24 is followed by 22 spaces.
                    case DATA_ALIGN_LEFT:
                        int padding=columnLength-length;
                        if(padding>0){
                            for (int k = 0; k <padding ; k++) {
                                content+=" ";
                            }
                        }
                        break;
                    case DATA_ALIGN_CENTER:

                        // Centering pads both sides by half the gap, plus one more space on the
                        // right when the byte count is still short. "abc" in 24 gets 10 on
                        // each side to make 23, plus one to give 24.
                        padding=(columnLength-length)/2;
                        if(padding>0) {
                            for (int k = 0; k < padding; k++) {
                                content = " "+content;
                            }
                            for (int k = 0; k <padding ; k++) {
                                content += " ";
                            }
                            if (length + 2 * padding != columnLength) {
                                content += " ";
                            }
                        }
                        break;
                    // Right alignment puts all padding in front, so "ab" in 24 gets 22 leading
                    // spaces.
                    case DATA_ALIGN_RIGHT:
                        padding=columnLength-length;
                        if(padding>0) {
                            for (int k = 0; k < padding; k++) {
                                content = " "+content;
                            }
                        }
                        break;
                }
                sb.append(content);
            }
            // Each row is drawn by one text call at x 0, using the row's font value.
            labelTranslator.text(0,yPoint,"TSS24.BF2",0,fontStringTemp,sb.toString());
            // The next row moves down 30 units times the vertical scale. Example: space 10 and
            // font "1,2" on the first row draw it at y 10, and the next row starts at y 70 plus
            // its own space.
            int scale=Integer.valueOf(fontStringTemp.split(",")[1]);
            yPoint+=30*scale;
        }

        // Prints all drawn rows amount times, once after the loop.
        labelTranslator.print(amount);
        return translator;
    }

    /**
     * The only way to build an engine; it always reads names from the config resource.
     */
    public static MXPrintEngine createInstance() {
        return new MXPrintEngine(null);
    }
}
