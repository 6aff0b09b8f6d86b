.class public Lcom/example/thrower/Checker;
.super Ljava/lang/Object;
.source "Checker.java"

.method public constructor <init>()V
    .registers 1
    .line 5
    invoke-direct {p0}, Ljava/lang/Object;-><init>()V
    return-void
.end method

.method public check(Landroid/os/Bundle;)V
    .registers 3
    .line 9
    if-nez p1, :end
    .line 10
    new-instance v0, Ljava/lang/IllegalStateException;
    invoke-direct {v0}, Ljava/lang/IllegalStateException;-><init>()V
    throw v0
    :end
    .line 12
    return-void
.end method
