-- book_table_type: columns of BookTableTypeData
CREATE TABLE book_table_type (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    subbranchId BIGINT,
    sort INTEGER,
    tableTypeName VARCHAR(4000)
);
