-- chat_is_receive: columns of ChatIsReceive
CREATE TABLE chat_is_receive (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    chatDataId BIGINT,
    receiver VARCHAR(4000),
    isReceive INTEGER
);
