create table if not exists ks_page_id (
    page_id     varchar(255) not null primary key,
    password    varchar(64),
    commentable int
);

create table if not exists ks_comment (
    id          varchar(36) not null primary key,
    page_id     varchar(255),
    parent_id   varchar(36),
    topic_id    varchar(36),
    content     text,
    ip          varchar(64),
    likes       int,
    dislikes    int,
    top_level   int,
    create_time datetime(3),
    update_time datetime(3)
);
