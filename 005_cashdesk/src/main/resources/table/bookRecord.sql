-- book_record: columns of BookRecordData
CREATE TABLE book_record (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    tableId BIGINT,
    tableName VARCHAR(4000),
    tableTypeName VARCHAR(4000),
    contacts VARCHAR(4000),
    cellphone VARCHAR(4000),
    peopleNum INTEGER,
    bookTime TIMESTAMP,
    bookStatus INTEGER,
    bookType INTEGER,
    orderId BIGINT,
    remark VARCHAR(4000)
);
