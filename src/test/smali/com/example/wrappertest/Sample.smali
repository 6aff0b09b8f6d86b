.class public Lcom/example/wrappertest/Sample;
.super Ljava/lang/Object;
.implements Lcom/example/wrappertest/Shape;
.source "Sample.java"

.field static label:Ljava/lang/String;
.field private count:I
.field private total:J

.method public constructor <init>()V
    .registers 1
    .line 7
    invoke-direct {p0}, Ljava/lang/Object;-><init>()V
    return-void
.end method

.method public area()I
    .registers 2
    .line 12
    iget v0, p0, Lcom/example/wrappertest/Sample;->count:I
    return v0
.end method

.method public static sum(IIIII)I
    .registers 5
    add-int/2addr p0, p1
    return p0
.end method

.method public static fill([I[I)V
    .registers 2
    .line 80
    filled-new-array {p0, p1}, [[I
    .line 100
    filled-new-array/range {p0 .. p1}, [Ljava/lang/Object;
    return-void
.end method

.method public static uris()Landroid/net/Uri;
    .registers 4
    const-string v0, "filter"
    sget-wide v0, Landroid/os/Build;->TIME:J
    move-wide v2, v0
    sget-object v0, Landroid/provider/ContactsContract$CommonDataKinds$Email;->CONTENT_URI:Landroid/net/Uri;
    sget-object v1, Landroid/provider/ContactsContract$Contacts;->CONTENT_URI:Landroid/net/Uri;
    const-string v2, "filter"
    invoke-static {v1, v2}, Landroid/net/Uri;->withAppendedPath(Landroid/net/Uri;Ljava/lang/String;)Landroid/net/Uri;
    move-result-object v1
    return-object v0
.end method

.method public compute(I)I
    .registers 8
    .line 20
    const-string v0, "compute"
    sput-object v0, Lcom/example/wrappertest/Sample;->label:Ljava/lang/String;
    .line 21
    if-eqz p1, :zero
    .line 22
    packed-switch p1, :table
    :zero
    .line 24
    const/4 v1, 0x0
    return v1
    :one
    .line 30
    const/4 v1, 0x3
    new-array v2, v1, [I
    fill-array-data v2, :data
    array-length v3, v2
    aget v4, v2, p1
    add-int v4, v4, v3
    iput v4, p0, Lcom/example/wrappertest/Sample;->count:I
    invoke-static {v1, v2, v3, v4, v5}, Lcom/example/wrappertest/Sample;->sum(IIIII)I
    invoke-static/range {v1 .. v5}, Lcom/example/wrappertest/Sample;->sum(IIIII)I
    goto :done
    :two
    .line 40
    :try_start
    invoke-virtual {p0}, Lcom/example/wrappertest/Sample;->area()I
    move-result v1
    iget-wide v2, p0, Lcom/example/wrappertest/Sample;->total:J
    int-to-long v4, v1
    add-long/2addr v2, v4
    iput-wide v2, p0, Lcom/example/wrappertest/Sample;->total:J
    :try_end
    .catch Ljava/lang/ArithmeticException; {:try_start .. :try_end} :handler
    .catchall {:try_start .. :try_end} :handler
    goto :done
    :handler
    .line 50
    move-exception v1
    new-instance v1, Lcom/example/wrappertest/Sample;
    invoke-direct {v1}, Lcom/example/wrappertest/Sample;-><init>()V
    instance-of v2, v1, Lcom/example/wrappertest/Shape;
    check-cast v1, Lcom/example/wrappertest/Shape;
    const-class v3, Ljava/lang/Runnable;
    :done
    .line 60
    iget v1, p0, Lcom/example/wrappertest/Sample;->count:I
    return v1

    :table
    .packed-switch 0x1
        :one
        :two
    .end packed-switch

    :data
    .array-data 4
        0x1
        0x2
        0x3
    .end array-data
.end method
