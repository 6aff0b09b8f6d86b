.class public Lcom/example/deviceinfo/Info;
.super Ljava/lang/Object;
.source "Info.java"

.field deviceId:Ljava/lang/String;

.method public constructor <init>()V
    .registers 1
    .line 5
    invoke-direct {p0}, Ljava/lang/Object;-><init>()V
    return-void
.end method

.method public describe()Ljava/lang/String;
    .registers 2
    .line 10
    const-string v0, "device info read"
    return-object v0
.end method
