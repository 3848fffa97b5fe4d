-- queue_setting: columns of QueueSettingData
CREATE TABLE queue_setting (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER
);
