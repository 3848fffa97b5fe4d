-- product_method: columns of ProductMethodData
CREATE TABLE product_method (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    type INTEGER,
    methodName VARCHAR(4000),
    sort INTEGER,
    chooseList LONG VARCHAR
);
