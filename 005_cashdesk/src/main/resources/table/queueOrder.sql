-- queue_order: columns of QueueOrderData
CREATE TABLE queue_order (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    subbranchId BIGINT,
    memberId BIGINT,
    peopleCount INTEGER,
    status INTEGER,
    fromType INTEGER,
    code INTEGER,
    isSendWxMessage INTEGER,
    isSendSmsMessage INTEGER,
    sendErrorType INTEGER,
    tableType VARCHAR(4000),
    phone VARCHAR(4000),
    codePrefix VARCHAR(4000),
    callNumber VARCHAR(4000)
);
