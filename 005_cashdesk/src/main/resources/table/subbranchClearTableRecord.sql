-- subbranch_table_clear_record: columns of SubbranchTableClearRecordData
CREATE TABLE subbranch_table_clear_record (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    floorId BIGINT,
    tableId BIGINT,
    tableName VARCHAR(4000),
    subNickname VARCHAR(4000),
    clearReason VARCHAR(4000),
    authorizedPerson VARCHAR(4000),
    peopleCount INTEGER,
    productAmount DECIMAL(11,2),
    clearTime TIMESTAMP
);
