-- dict_reason: columns of DictReasonData
CREATE TABLE dict_reason (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    reasonType INTEGER,
    status INTEGER,
    reason VARCHAR(4000)
);
