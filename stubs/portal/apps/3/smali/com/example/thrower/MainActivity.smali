.class public Lcom/example/thrower/MainActivity;
.super Landroid/app/Activity;
.source "MainActivity.java"

.method public constructor <init>()V
    .registers 1
    .line 6
    invoke-direct {p0}, Landroid/app/Activity;-><init>()V
    return-void
.end method

.method protected onCreate(Landroid/os/Bundle;)V
    .registers 3
    .line 10
    invoke-super {p0, p1}, Landroid/app/Activity;->onCreate(Landroid/os/Bundle;)V
    .line 11
    new-instance v0, Lcom/example/thrower/Checker;
    invoke-direct {v0}, Lcom/example/thrower/Checker;-><init>()V
    .line 12
    invoke-virtual {v0, p1}, Lcom/example/thrower/Checker;->check(Landroid/os/Bundle;)V
    return-void
.end method
