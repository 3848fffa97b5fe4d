-- creditUser: columns of CreditUserData
CREATE TABLE creditUser (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    subbranchId BIGINT,
    memberId BIGINT,
    username VARCHAR(4000),
    cellphone VARCHAR(4000),
    remark VARCHAR(4000),
    creditPayAmount DECIMAL(11,2),
    creditBackAmount DECIMAL(11,2)
);
