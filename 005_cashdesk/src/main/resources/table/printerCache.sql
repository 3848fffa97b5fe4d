-- printer_cache: columns of PrinterCacheData
CREATE TABLE printer_cache (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    actionName VARCHAR(4000),
    typeName VARCHAR(4000),
    cacheKey VARCHAR(4000),
    ip VARCHAR(4000),
    content VARCHAR(4000),
    tableName VARCHAR(4000),
    printerName VARCHAR(4000),
    cacheSource LONG VARCHAR,
    printed INTEGER,
    onlyOnce INTEGER
);
