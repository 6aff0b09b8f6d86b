.class public interface abstract Lcom/example/wrappertest/Shape;
.super Ljava/lang/Object;

.method public abstract area()I
.end method
