package io.ixraren.client.shard;

/**
 * A shard as a ShardAssignment gives it to the client: its id, its leader, and the inclusive
 * fixed32 bounds of its hash range, compared unsigned.
 */
record Shard(long id, String leader, int minHashInclusive, int maxHashInclusive) {
}
