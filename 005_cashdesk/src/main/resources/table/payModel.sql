-- pay_model: columns of PayModelData
CREATE TABLE pay_model (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    isSystem INTEGER,
    isUse INTEGER,
    payName VARCHAR(4000),
    payType VARCHAR(4000)
);
