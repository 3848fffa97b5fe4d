-- printer_template: columns of PrinterTemplateData
CREATE TABLE printer_template (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    styleXML LONG VARCHAR
);
