-- chat_data: columns of ChatData
CREATE TABLE chat_data (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER
);
