-- prevent_repeat_action: columns of PreventRepeatAction
CREATE TABLE prevent_repeat_action (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    uuid VARCHAR(64),
    actionType INTEGER,
    json VARCHAR(4000)
);
