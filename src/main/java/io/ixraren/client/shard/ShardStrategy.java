/*
 * Turns a key into a predicate that tells which shards accept that key.
 */
package io.ixraren.client.shard;

import java.util.function.Predicate;

import lombok.NonNull;

interface ShardStrategy {
    @NonNull Predicate<Shard> acceptsKeyPredicate(@NonNull String key);
}
