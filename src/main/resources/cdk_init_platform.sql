create schema if not exists cdk_init;

create table if not exists cdk_init.platform (
  id integer primary key,
  fingerprint uuid not null,
  m2m_secret text not null,
  shared_clusters_encryption_secret text not null,
  authenticator_private_key text not null
);
