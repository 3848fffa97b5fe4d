-- queue_table: columns of QueueTableData
CREATE TABLE queue_table (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    subbranchId BIGINT,
    tableType VARCHAR(4000),
    codePrefix VARCHAR(4000),
    remark VARCHAR(4000)
);
